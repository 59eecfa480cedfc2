/*
 * Builds a short-duration toast that uses the custom context_toast layout and sits at the bottom
 * of the screen, 80 pixels up. One overload takes a string resource id and the other a plain
 * string. The toast is only built, so callers must call show() on it.
 */
package com.Branomex.JACMotors.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Branomex.JACMotors.R;

public class xToast {


    public static Toast makeText(Context context, int resId) {
        LayoutInflater inflater;
        Toast ValueToast;
        TextView MsgTextView;

        ValueToast = new Toast(context);
        // Offsets are in pixels, not dp, so the 80-pixel lift looks smaller on denser screens.
        ValueToast.setGravity(Gravity.BOTTOM,0, 80);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because the toast owns the view once setView is
        // called.
        View view = inflater.inflate(R.layout.context_toast,null);
        MsgTextView = view.findViewById(R.id.tvMsg);
        MsgTextView.setText(resId);
        ValueToast.setView(view);
        ValueToast.setDuration(Toast.LENGTH_SHORT);

        return ValueToast;

    }

    public static Toast makeText(Context context, String Msg) {
        LayoutInflater inflater;
        Toast ValueToast;
        TextView MsgTextView;
        ValueToast = new Toast(context);
        ValueToast.setGravity(Gravity.BOTTOM,0, 80);


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.context_toast,null);
        MsgTextView = view.findViewById(R.id.tvMsg);
        // Apart from taking the text directly, this overload builds the same toast as the
        // resource-id version.
        MsgTextView.setText(Msg);
        ValueToast.setView(view);
        ValueToast.setDuration(Toast.LENGTH_SHORT);

        return ValueToast;

    }


}
