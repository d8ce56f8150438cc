/*
 * Hosts a SquareArtFragment editor as a child fragment over a preview image and relays its outcome
 * to a FilterCallback. applyBitmap hands each picture and its EffectParams to the editor. The
 * editor reports back through an index listener, BitmapUpdateHandler and
 * HeaderVisibilityController, which update the title, the preview, resultBitmap and the header.
 * myClickHandler routes button presses, with hasPendingChange choosing whether apply or cancel
 * settles an in-editor change or closes the editor and reports to the callback. The editor is set
 * up in onCreateView, so applyBitmap and the click paths reach it only after the view exists.
 */
package com.norsato.android.squareartlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.soda.beauty.camera.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.lang.reflect.Field;

public class FullEffectFragment extends Fragment {

    @BindView(R.id.full_fragment_apply_filter_header)
    View header;
    @BindView(R.id.imageView1)
    ImageView imageView;
    @BindView(R.id.txt_fragment_effect_title)
    TextView mTxtTitle;
    Activity activity;
    Context context;
    /**
     * Last picture passed to applyBitmap; onActivityCreated shows it once imageView is bound.
     */
    Bitmap currentBitmap;
    /**
     * Last bitmap delivered by the editor through onBitmapReady; it stays null until then, and an
     * apply press that finds it null reports onNoChange.
     */
    Bitmap resultBitmap;
    SquareArtFragment filterFragment;
    FilterCallback callback;
    /**
     * Set when the editor reports an index selection, and cleared after keepChanges or
     * discardChanges.
     */
    private boolean hasPendingChange;
    private Unbinder unbinder;

    public void applyBitmap(Bitmap toProcess, EffectParams params) {
        // Another picture than the one handed last goes through replaceSource, which drops what
        // the editor made from the old one.
        boolean samePicture = toProcess == currentBitmap;
        currentBitmap = toProcess;
        // applyBitmap can run before the view is created; in that case only currentBitmap is
        // stored, and onActivityCreated displays it later.
        if (imageView != null) {
            imageView.setImageBitmap(toProcess);
        }
        if (filterFragment != null) {
            // sameFilter is false for a new picture, or when params or the editor's params is null,
            // so replaceSource is used in those cases.
            boolean sameFilter = samePicture
                    && params != null
                    && filterFragment.params != null
                    && (params.filterIndex == filterFragment.params.filterIndex);
            if (sameFilter) {
                filterFragment.setSourceBitmap(currentBitmap);
            } else {
                filterFragment.replaceSource(currentBitmap);
            }
            // A null params leaves the editor's own params as they are.
            if (params != null) {
                filterFragment.setParams(params);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields are read from getActivity() rather than from the argument.
        context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }


    /**
     * Returns true only when the editor exists, is visible and reports a change, and in that case
     * also makes the header visible.
     */
    public boolean isFilterChanged() {

        boolean filterChanged = filterFragment != null && filterFragment.isVisible()
                && filterFragment.isFilterChanged();

        if (filterChanged) {
            header.setVisibility(View.VISIBLE);
        }
        return filterChanged;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_filter, container, false);
        // Fills header, imageView and mTxtTitle; onDestroyView undoes this through unbinder.
        unbinder = ButterKnife.bind(this, view);

        // Runs on every view creation but does nothing when filterFragment is already set.
        setupFilterFragment(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageView.setImageBitmap(currentBitmap);
    }

    /**
     * Creates or reuses the filter fragment and attaches the listeners to it.
     */
    void setupFilterFragment(boolean allowSetPrivacy) {
        if (filterFragment == null) {
            // create or reuse the fragment
            filterFragment = (SquareArtFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (filterFragment == null) {
                filterFragment = new SquareArtFragment();
                filterFragment.setNavigationVisible(false);
                filterFragment.setArguments(getArguments());
                getChildFragmentManager().beginTransaction().add(R.id.fragment_container,
                        filterFragment, "MY_FRAGMENT").commit();
            }
            // This show transaction runs for both a newly added and a found fragment.
            getChildFragmentManager().beginTransaction().show(filterFragment).commit();

            // These handlers are attached on every setup, including when the fragment is reused.
            filterFragment.setIndexListener(new OnIndexSelectedListener() {
                @Override
                public void onIndexSelected(int i) {
                    hasPendingChange = true;
                    mTxtTitle.setText(filterFragment.getLabel(i));
                }
            });
            filterFragment.setCallback(new BitmapUpdateHandler());
            filterFragment.setHeaderListener(new HeaderVisibilityController());
        }

    }

    /**
     * Apply or cancel with no pending change closes the editor and makes one callback call, then
     * returns. With a pending change, they keep or discard it, reset the title and clear the flag.
     * Any other id goes to the editor and leaves the flag as it is.
     */
    public void myClickHandler(View v) {
        int id = v.getId();
        if (id == R.id.button_apply_filter) {
            if (!hasPendingChange) {
                if (resultBitmap == null) {
                    filterFragment.close();
                    callback.onNoChange();
                    return;
                }
                // The editor's params are copied before close is called.
                EffectParams params = new EffectParams(filterFragment.params);
                filterFragment.close();
                callback.onBitmapApplied(resultBitmap, params);
                return;
            } else {
                mTxtTitle.setText(getString(R.string.bp_fragment_effect_title));
                filterFragment.keepChanges();
            }
        } else if (id == R.id.button_lib_cancel) {
            if (!hasPendingChange) {
                filterFragment.close();
                callback.onNoChange();
                return;
            } else {
                mTxtTitle.setText(getString(R.string.bp_fragment_effect_title));
                filterFragment.discardChanges();
            }
        } else {
            // header can be null after onDestroyView has unbound it, so it is looked up again from
            // the current view.
            if (header == null) {
                header = getView().findViewById(R.id.full_fragment_apply_filter_header);
            }
            if (id == R.id.tilt_ok || id == R.id.tilt_cancel
                    || id == R.id.button_auto_set_parameters
                    || id == R.id.button_filter_reset) {
                header.setVisibility(View.VISIBLE);
            }
            filterFragment.onButtonClick(id);
            return;
        }
        // Reached only after keepChanges or discardChanges, so the next apply or cancel closes
        // the fragment.
        hasPendingChange = false;
    }

    /**
     * Hands the back press on to the editor; false when it was not handled there.
     */
    public boolean onBackPressed() {
        return filterFragment.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the three bound view fields.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the child fragment manager field through reflection.
        try {
            // Relies on the support Fragment class declaring a field with this name; if it does
            // not, onDetach throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    class BitmapUpdateHandler implements SquareArtFragment.BitmapCallback {
        @Override
        public void onBitmapReady(Bitmap updatedBitmap) {
            imageView.setImageBitmap(updatedBitmap);
            resultBitmap = updatedBitmap;
        }
    }

    class HeaderVisibilityController implements OnHeaderVisibilityListener {
        @Override
        public void onHeaderVisibilityChanged(boolean visible) {
            // INVISIBLE hides the header while keeping its layout space.
            header.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    public interface OnHeaderVisibilityListener {
        void onHeaderVisibilityChanged(boolean on);
    }

    /**
     * Each closing press in myClickHandler calls exactly one of these, after
     * filterFragment.close().
     */
    public interface FilterCallback {
        void onBitmapApplied(Bitmap result, EffectParams params);

        void onNoChange();
    }

}
