/*
 * The fragment shows a bottom action sheet as a DialogFragment. Builder collects titles, buttons,
 * context, tag and listeners, and show() copies them straight into a new fragment's fields and
 * shows it under the tag; nothing goes into the fragment arguments. onCreateDialog passes param
 * and context to DialogFactory.createActionSheet with two handlers: list items report their
 * position, and buttons report either destructive or cancel. Each handler dismisses the sheet
 * before calling the listener.
 */
package com.pelronor.hybird.md.engine.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.pelronor.hybird.md.engine.entity.UIActionSheetParam;

import java.util.ArrayList;
import java.util.List;

import app.hybrid.DialogFactory;

/**
 * 底部菜单, 对话框由DialogFactory.createActionSheet创建
 */
public class ActionSheetFragment extends DialogFragment {

    private Context context;
    private UIActionSheetParam param;
    private OnCancelListener cancelListener;
    private OnDestructiveListener destructiveListener;
    private OnItemClickListener itemClickListener;

    public static Builder createBuilder(FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 系统重建的实例没有参数、context和回调, 不再显示
        if (param == null) {
            // Turning off showsDialog stops DialogFragment from building a dialog at all, so
            // onCreateDialog never runs with the null param and context.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogFactory.createActionSheet(param, context, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the item index that the list passes in.
                dismiss();
                itemClickListener.onItemClick(position);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // 按钮的tag为其标题
                if (param.destructiveTitle != null && param.destructiveTitle.equals(v.getTag())) {
                    destructiveListener.onDestructive();
                } else {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public static class Builder {
        private FragmentManager fragmentManager;
        private Context context;
        private String tag;
        /**
         * The param starts as a fresh UIActionSheetParam so that the setters can fill it in any
         * order.
         */
        private UIActionSheetParam param = new UIActionSheetParam();
        private OnCancelListener cancelListener;
        private OnDestructiveListener destructiveListener;
        private OnItemClickListener itemClickListener;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            param.title = title;
            return this;
        }

        public Builder setDestructiveTitle(String destructiveTitle) {
            param.destructiveTitle = destructiveTitle;
            return this;
        }

        public Builder setCancelTitle(String cancelTitle) {
            param.cancelTitle = cancelTitle;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setButtons(List<String> buttons) {
            // A null list becomes an empty one, so after this call the param does not carry null
            // buttons.
            param.buttons = buttons != null ? buttons : new ArrayList<String>();
            return this;
        }

        public Builder setCancelListener(OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setDestructiveListener(OnDestructiveListener destructiveListener) {
            this.destructiveListener = destructiveListener;
            return this;
        }

        public Builder setItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        /**
         * Each call builds a new fragment that holds this Builder's own param object, not a copy
         * of it.
         */
        public void show() {
            ActionSheetFragment fragment = new ActionSheetFragment();
            fragment.context = context;
            fragment.param = param;
            fragment.cancelListener = cancelListener;
            fragment.destructiveListener = destructiveListener;
            fragment.itemClickListener = itemClickListener;
            fragment.show(fragmentManager, tag);
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnDestructiveListener {
        void onDestructive();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
