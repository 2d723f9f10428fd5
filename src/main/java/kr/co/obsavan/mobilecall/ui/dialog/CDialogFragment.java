/*
 * Base dialog fragment holding the argument keys and listener plumbing shared by the dialogs in
 * this package. Subclasses read labels and images from the argument Bundle with getText and
 * getDrawable. Button presses go through onClick(DialogInterface, int), which hands them to the
 * listener set with setOnClickListener. Dismissal is forwarded the same way to an optional dismiss
 * listener, after the framework's own handling.
 */
package kr.co.obsavan.mobilecall.ui.dialog;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import kr.co.obsavan.mobilecall.util.Logging;

public class CDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /** 다이얼로그 타이틀 아이디 */
    public static final String TITLE = "TITLE";

    /** 다이얼로그 아이콘 아이디 */
    public static final String ICON = "ICON";

    /** 다이얼로그 메시지 아이디 */
    public static final String MESSAGE = "MESSAGE";

    /** 다이얼로그 IsCancelable 아이디 */
    public static final String CANCEL = "CANCEL";

    /** 다이얼로그 버튼 아이디 */
    public static final String POSITIVE_BUTTON = "POSITIVE_BUTTON";

    /** 다이얼로그 버튼 아이디 */
    public static final String NEGATIVE_BUTTON = "NEGATIVE_BUTTON";

    /** 다이얼로그 종료 리스너 */
    private DialogInterface.OnDismissListener mDismissListener;

    /** 다이얼로그 클릭 리스너 */
    private DialogInterface.OnClickListener mOnClickListener;

    /** TAG */
    private String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Calls super first so the fragment finishes its own dismissal before the optional listener
     * runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Logging.d(TAG, TAG + " onDismiss");
        if (mDismissListener != null)
            mDismissListener.onDismiss(dialog);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mOnClickListener != null)
            mOnClickListener.onClick(dialog, which);
    }

    /**
     * A non-empty string stored under the key wins. Otherwise an int under the key is resolved as
     * a string resource, with -1 meaning absent; for example, MESSAGE stored as a resource id
     * yields that resource's text. Any exception, including missing arguments, gives null.
     */
    protected CharSequence getText(String key) {
        try {
            if(getArguments().getString(key) != null && !"".equals(getArguments().getString(key)))
                return getArguments().getString(key);
            else if(getArguments().getInt(key, -1) != -1)
                return super.getText(getArguments().getInt(key));
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Checks for a drawable resource id first, then for a non-empty byte array, which is decoded
     * as a bitmap. Anything else, or any exception, returns null.
     */
    protected Drawable getDrawable(String key) {
        try {
            if(getArguments().getInt(key, -1) != -1)
                return super.getResources().getDrawable(getArguments().getInt(key));
            else if(getArguments().getByteArray(key) != null && getArguments().getByteArray(key).length > 0)
                return new BitmapDrawable(BitmapFactory.decodeByteArray(getArguments().getByteArray(key), 0, getArguments().getByteArray(key).length));
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Removes the fragment registered under tag, if present, in its own transaction. Any exception
     * is printed and not rethrown.
     */
    protected void closeDialog(String tag) {
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag(tag);
            if (prev != null) {
                fragmentTransaction.remove(prev);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
