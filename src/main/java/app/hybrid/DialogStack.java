/*
 * Queues a window's dialogs. Each dialog built by DialogFactory goes through push, which tracks it
 * until it is dismissed and either shows it now or defers it. show displays the deferred ones
 * later, and destroy dismisses them all and empties the list.
 */
package app.hybrid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;

import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗口的对话框栈: 窗口隐藏时弹出的对话框先保存, 窗口显示时再显示
 */
public class DialogStack {

    // 未关闭的对话框(含等待显示的)
    private List<Dialog> dialogs = new ArrayList<>();

    public void showAlert(UIAlertParam param, Context context, boolean isShow) {
        push(DialogFactory.createAlertDialog(param, context), isShow);
    }

    public void showConfirm(UIAlertParam param, Context context, DialogFactory.ChoiceCallback choiceCallback, boolean isShow) {
        push(DialogFactory.createAlertDialogWithCallback(param, context, choiceCallback), isShow);
    }

    public void showPrompt(UIPromptParam param, Context context, DialogFactory.ChoiceCallback choiceCallback, TextWatcher textWatcher, boolean isShow) {
        push(DialogFactory.createPromptDialog(param, context, choiceCallback, textWatcher), isShow);
    }

    /**
     * Removing the dialog on dismiss keeps the list to dialogs that are open or waiting.
     */
    private void push(final Dialog dialog, boolean isShow) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialogs.remove(dialog);
            }
        });
        dialogs.add(dialog);
        // When isShow is false, the dialog is added without being shown and waits for show().
        if (isShow) {
            dialog.show();
        }
    }

    /**
     * 窗口显示时, 显示等待中的对话框
     */
    public void show() {
        // The loop runs over a copy, so list changes made during it cannot break the iteration.
        // Dialogs already showing are left alone.
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * 窗口销毁时关闭所有对话框
     */
    public void destroy() {
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
        // The list is cleared at once, so later dismiss callbacks find nothing to remove.
        dialogs.clear();
    }
}
