/*
 * Base type for list-item data: getData and setData do nothing here and each nested subclass
 * overrides them to keep its own value, while produce maps a numeric control type to a new
 * subclass instance. Every Model also carries a SpannableString select, which TextModel uses as
 * its data.
 */
package com.obvefen.app.entity;

import android.text.SpannableString;

public class Model<DATA> {

    public static class TextsModel extends Model<String[]> {
        String[] items = {""};

        @Override
        public String[] getData() {
            return items;
        }

        @Override
        public void setData(String[] strings) {
            items = strings;
        }
    }

    public static class TextModel extends Model<SpannableString> {


        @Override
        public void setData(SpannableString s) {
            // Data and select are one value here, so setData and setSelect overwrite each other.
            setSelect(s);
        }

        @Override
        public SpannableString getData() {
            return getSelect();
        }
    }

    public static class RadioModel extends Model<String[]> {
        String[] items = {"", ""};
        /**
         * This int hides the inherited SpannableString select inside RadioModel; getSelect and
         * setSelect still use the inherited one.
         */
        int select = 0;

        @Override
        public String[] getData() {
            return items;
        }

        @Override
        public void setData(String[] strings) {
            items = strings;
        }
    }

    /**
     * Inherits RadioModel unchanged, starting with two empty items.
     */
    public static class SpinnerModel extends RadioModel {
    }

    public static class TnputTextModel extends Model<String> {
        String items = "";

        public TnputTextModel() {
        }

        @Override
        public String getData() {
            return items;
        }

        @Override
        public void setData(String strings) {
            items = strings;
        }
    }

    public static class TextTnputTextModel extends Model<String[]> {
        String[] items = new String[0];

        @Override
        public String[] getData() {
            return items;
        }

        @Override
        public void setData(String[] strings) {
            items = strings;
        }
    }

    /**
     * Codes 6 and 8 both give a TnputTextModel; any other code, such as 3 or 4, returns null, so
     * callers must check the result.
     */
    public static Model produce(int ctrlType) {

        switch (ctrlType) {
            case 1:
                return new TextModel();
            case 2:
                return new RadioModel();
            case 5:
                return new SpinnerModel();
            case 6:
                return new TnputTextModel();
            case 7:
                return new TextTnputTextModel();
            case 8:
                return new TnputTextModel();
            default:
                return null;

        }
    }

    SpannableString select;

    public SpannableString getSelect() {
        return select;
    }

    public void setSelect(SpannableString select) {
        this.select = select;
    }

    /**
     * The base versions return null and ignore input; a subclass must override both to hold data.
     */
    public DATA getData() {
        return null;
    }

    public void setData(DATA data) {

    }
}
