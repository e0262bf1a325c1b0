/*
 * TextWatcher for a file-name EditText. After each edit it clears the field when the text exceeds
 * 255 bytes. Otherwise it removes asterisks and surrounding spaces, detaching itself while it
 * rewrites the text.
 */
package com.obvefen.app.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

public class IninputLimit implements TextWatcher {
    /**
     * Matches any character other than ASCII letters, digits, the dot and CJK ideographs U+4E00 to
     * U+9FA5.
     */
    private String regex = "[^a-zA-Z0-9.\u4E00-\u9FA5]";

    String last = "";
    EditText et;

    public IninputLimit(EditText et) {
        this.et = et;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        if (TextUtils.isEmpty(text)) return;

        //限制编码长度255字节
        if(text.getBytes().length>255){
            Toast.makeText(et.getContext(), "文件名长度不能超过255个字节", Toast.LENGTH_LONG).show();
            // Detaching first stops setText from calling afterTextChanged again on this same
            // watcher.
            et.removeTextChangedListener(this);
            et.setText("");
            et.addTextChangedListener(this);
            return;
        }
        et.removeTextChangedListener(this);

        // Example: " a*b " becomes "a*b" without the star, then trims to "ab".
        String s = text.replaceAll("\\*", "").trim();
        if(s.length() > last.length()){
            Log.v("INPUTLIMIT", "增多="+s);
        }
        else if (s.length() < last.length() ){//减少
            Log.v("INPUTLIMIT", "减少="+s);
        }
        else{//未变化,但是文字被选中了
            Log.v("INPUTLIMIT", "选中光标="+s);
        }
        // last only feeds the grow, shrink or unchanged log comparison on the next edit.
        last = s;


        editable.replace(0, editable.length(), s);

        // Re-attached only after the replace, so the rewrite does not trigger this watcher.
        et.addTextChangedListener(this);

    }

    /**
     * 清除非法字符
     *
     * @param regex
     * @param str
     * @return
     */
    private String clearLimitStr(String regex, String str) {

        // Deletes every match of the pattern, keeping only the allowed characters.
        return str.replaceAll(regex, "");
    }
}
