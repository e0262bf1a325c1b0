package com.obvefen.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 权限说明: before asking again for permissions the user refused, explains which ones are needed;
 * 继续 asks again, 取消 gives up (the request then reports the permissions as denied).
 */
public class DefaultRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        StringBuilder names = new StringBuilder();
        for (String permission : permissions) {
            String name = permission.substring(permission.lastIndexOf('.') + 1);
            if (names.indexOf(name) < 0) {
                names.append("\n").append(name);
            }
        }
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("权限申请")
                .setMessage("软件需要以下权限才能正常使用，请允许：" + names)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.cancel();
                    }
                })
                .show();
    }
}
