/*
 * Shows a CropView built from a supplied bitmap, with eleven mode buttons and OK, apply and cancel
 * buttons, and reports the chosen crop bounds to a CropCallback. Callers must call setBitmap and
 * setCallback before the fragment starts. onStart builds a new crop view, fills modeButtons,
 * attaches the shared click listener and selects mode 0. Each click goes through
 * ButtonClickListener to myClickHandler, which either changes the mode of both the view and the
 * buttons or notifies the callback.
 */
package com.norsato.android.d;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import beauty.plus.soda.beauty.camera.R;

public class CropFragment extends Fragment {
    Bitmap bitmap;
    CropView cropView;
    String imagePath;
    String outputPath;
    /**
     * Stays false until onStart, so notifyCancel and notifyCrop do nothing before the fragment has
     * started; nothing shown sets it back to false.
     */
    boolean enabled = false;
    /**
     * One listener instance serves every button and forwards each click to myClickHandler.
     */
    View.OnClickListener clickListener = new ButtonClickListener();
    Context context;
    Activity activity;
    /**
     * Must be set before any OK, apply or cancel click once started, because it is called without
     * a null check.
     */
    CropCallback callback;
    /**
     * Index i holds the button for CropView mode i; it is filled in onStart.
     */
    Button[] modeButtons;

    private void notifyCancel() {
        if (this.enabled) {
            this.callback.onCancel();
        }
    }

    private void notifyCrop() {
        if (this.enabled) {
            // Reads the crop view's current bounds at the moment of the click and passes them in
            // left, top, right, bottom order.
            this.callback.onCrop(this.cropView.getLeftPos(), this.cropView.getTopPos(), this.cropView.getRightPos(), this.cropView.getBottomPos());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeping the instance across configuration changes keeps the bitmap and callback fields
        // set by the caller.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context and activity both refer to the same host activity.
        this.context = getActivity();
        this.activity = getActivity();
    }

    public void setBitmap(Bitmap b) {
        this.bitmap = b;
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        // Unlike notifyCancel, this ignores the enabled flag.
        this.callback.onCancel();
    }

    // Resets every mode button, then highlights the one at the given index.
    void selectMode(int mode) {
        for (Button button : this.modeButtons) {
            button.setBackgroundResource(R.drawable.crop_border);
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        // mode must be 0 to 10 and onStart must already have run, or this indexing fails.
        this.modeButtons[mode].setBackgroundResource(R.drawable.crop_border_selected);
        this.modeButtons[mode].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void myClickHandler(View v) {
        // button1 to button11 map to modes 0 to 10, so button4 gives mode 3; the view and the
        // buttons change together.
        int id = v.getId();
        if (id == R.id.button1) {
            this.cropView.setMode(0);
            selectMode(0);
        } else if (id == R.id.button2) {
            this.cropView.setMode(1);
            selectMode(1);
        } else if (id == R.id.button3) {
            this.cropView.setMode(2);
            selectMode(2);
        } else if (id == R.id.button4) {
            this.cropView.setMode(3);
            selectMode(3);
        } else if (id == R.id.button5) {
            this.cropView.setMode(4);
            selectMode(4);
        } else if (id == R.id.button6) {
            this.cropView.setMode(5);
            selectMode(5);
        } else if (id == R.id.button7) {
            this.cropView.setMode(6);
            selectMode(6);
        } else if (id == R.id.button8) {
            this.cropView.setMode(7);
            selectMode(7);
        } else if (id == R.id.button9) {
            this.cropView.setMode(8);
            selectMode(8);
        } else if (id == R.id.button10) {
            this.cropView.setMode(9);
            selectMode(9);
        } else if (id == R.id.button11) {
            this.cropView.setMode(10);
            selectMode(10);
        } else if (id == R.id.button_ok || id == R.id.button_apply_action) {
            notifyCrop();
        } else if (id == R.id.button_cancel_action) {
            notifyCancel();
        }
    }

    // Builds the crop view and wires up the mode and action buttons.
    @Override
    public void onStart() {
        super.onStart();
        // Both paths are cleared on every start, so the crop view always gets a null path and
        // relies on the bitmap passed to setBitmap.
        this.imagePath = null;
        this.outputPath = null;
        this.enabled = true;
        // Sized from the screen's pixel width and height; a new view is created on every start.
        this.cropView = new CropView(this.context, this.imagePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, this.bitmap, 1);
        RelativeLayout container = getView().findViewById(R.id.crop_view_container);
        // The crop view is centred in its container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // A restart builds a new crop view, so the one from the last start is taken out first.
        container.removeAllViews();
        container.addView(this.cropView, params);
        // Eleven slots, one for each mode from 0 to 10.
        this.modeButtons = new Button[11];
        this.modeButtons[0] = getView().findViewById(R.id.button1);
        this.modeButtons[1] = getView().findViewById(R.id.button2);
        this.modeButtons[2] = getView().findViewById(R.id.button3);
        this.modeButtons[3] = getView().findViewById(R.id.button4);
        this.modeButtons[4] = getView().findViewById(R.id.button5);
        this.modeButtons[5] = getView().findViewById(R.id.button6);
        this.modeButtons[6] = getView().findViewById(R.id.button7);
        this.modeButtons[7] = getView().findViewById(R.id.button8);
        this.modeButtons[8] = getView().findViewById(R.id.button9);
        this.modeButtons[9] = getView().findViewById(R.id.button10);
        this.modeButtons[10] = getView().findViewById(R.id.button11);
        for (Button button : this.modeButtons) {
            button.setOnClickListener(this.clickListener);
        }
        getView().findViewById(R.id.button_ok).setOnClickListener(this.clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(this.clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(this.clickListener);
        // Starting in mode 0 keeps the highlighted button and the view's mode in step.
        selectMode(0);
        this.cropView.setMode(0);
    }

    public interface CropCallback {
        void onCancel();

        void onCrop(int left, int top, int right, int bottom);
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CropFragment.this.myClickHandler(v);
        }
    }
}
