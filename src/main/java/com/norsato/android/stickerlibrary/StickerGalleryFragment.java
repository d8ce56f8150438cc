/*
 * A sticker picker screen: a drawer list of categories chooses which group of stickers the grid
 * shows, and taps on grid cells toggle stickers in and out of a shared selection list capped at
 * maxSelectable. onCreateView binds the views and builds the category list, then onActivityCreated
 * builds the grid from stickerGroups and opens the drawer after a short delay, so the view must
 * exist before setupGrid runs. A StickerItem's selectedCount is 1 exactly while it sits in
 * selectedStickers, and the header count adds externalSelectedCount reported by the host. The OK
 * button hands the chosen stickers to the OnStickerSelectionListener, or hides the fragment when
 * no listener is set.
 */
package com.norsato.android.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import beauty.plus.soda.beauty.camera.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norsato.android.pattern.StickerResources;
import com.norsato.android.sticker.StickerCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker gallery fragment.
 *
 */
public class StickerGalleryFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener {

    /**
     * Listener to receive callback when sticker is selected.
     */
    public interface OnStickerSelectionListener {

        /**
         * Callback for sticker selection.
         * @param stickers Selected sticker list.
         */
        void onStickersChosen(StickerItem[] stickers);

        /**
         * Called from toggleDrawer when the drawer is open, after every selectedCount is reset and
         * selectedStickers is emptied.
         */
        void onSelectionCleared();
    }

    @BindView(R.id.layout_gallery_fragment_drawer)
    android.support.v4.widget.DrawerLayout drawerLayout;
    @BindView(R.id.textView_header)
    TextView headerText;
    @BindView(R.id.sticker_nav_drawer)
    ListView navList;
    @BindView(R.id.progress_download)
    View progressBar;
    @BindView(R.id.toggle_button)
    ImageView toggleButton;
    @BindView(R.id.grid_content_layout)
    LinearLayout mLlBackground;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which sets the
     * bound view fields back to null.
     */
    private Unbinder unbinder;

    /**
     * Category index selected by default.
     */
    static public int selectedIndex = 0;
    /**
     * The cap applies to externalSelectedCount plus selectedStickers.size(), and it is also
     * formatted into the header and the limit dialog.
     */
    final int maxSelectable = 12;

    Activity activity;

    Context context;
    OnStickerSelectionListener listener;
    StickerGridAdapter gridAdapter;
    GridView gridView;
    /**
     * OK delivers the selection to the listener only while this is zero or less, and the 30 s
     * delayed hide acts only while it is above zero.
     */
    int pendingLoads = 0;
    /**
     * Holds the last clicked nav list position, where the header is position 0; clicking the same
     * position again skips reloading the grid.
     */
    int selectedNavIndex = selectedIndex;
    Animation slideOutAnimation;
    Animation slideInAnimation;
    /**
     * Screen x of the toggle button's right edge, measured after layout; 0 means it has not been
     * measured yet.
     */
    int toggleButtonRight = 0;
    /**
     * Lets the inner listener classes pass this fragment to hide() in fragment transactions.
     */
    StickerGalleryFragment self = this;
    float drawerOffset = 0.0f;
    View.OnClickListener clickListener = new ButtonClickListener();
    List<StickerItem> selectedStickers = new ArrayList<>();
    /**
     * Count of stickers chosen elsewhere, set by updateHeaderCount and added to the local
     * selection for both the limit and the header.
     */
    int externalSelectedCount = 0;

    /**
     * Drawer categories, with dynamic catalog entries first and then the fixed ones; nav list
     * position i + 1 shows navItems[i] because of the header row.
     */
    Sticker[] navItems;

    /**
     * One StickerItem array per category, dynamic groups first and then
     * StickerResources.STICKER_GROUPS; nav position p shows stickerGroups[p - 1].
     */
    StickerItem[][] stickerGroups;

    public StickerGalleryFragment() {
    }

    /**
     * Copies numbers row by row into slots start to end - 1, wrapping each int in a StickerItem;
     * the row index restarts at 0, so numbers needs at least end - start rows. For example, start
     * 2 and end 5 fill slots 2, 3 and 4 from rows 0, 1 and 2. Null numbers leave the slots
     * untouched.
     */
    private void fillStickers(int start, int end, int[][] numbers) {
        if (numbers == null) {
            return;
        }
        int index = 0;
        for (int i = start; i < end; ++i) {
            final int j = numbers[index].length;
            stickerGroups[i] = new StickerItem[j];
            for (int k = 0; k < j; ++k) {
                stickerGroups[i][k] = new StickerItem(numbers[index][k]);
            }
            ++index;
        }
    }

    /**
     * Needs getView() to be non-null, so it runs from onActivityCreated after onCreateView. The
     * grid first shows the group at selectedIndex, which is the same category onCreateView checks
     * in the nav list.
     */
    private void setupGrid() {
        gridView = getView().findViewById(R.id
                .gridView);
        if (stickerGroups == null) {
            loadStickerGroups();
        }
        gridAdapter = new StickerGridAdapter(context, stickerGroups[selectedIndex], gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Sizes the array for dynamic plus fixed groups: with 2 dynamic and 10 fixed groups, k is 12,
     * the dynamic groups fill slots 0 to 1 and the fixed ones fill 2 to 11. With no dynamic
     * groups, the first fill returns at once and the fixed groups fill 0 to k - 1.
     */
    private void loadStickerGroups() {
        int[][] dynamicItems = StickerCatalog.getDynamicStickerGroups();
        final int k = StickerResources.STICKER_GROUPS.length + (dynamicItems == null ? 0 : dynamicItems.length);
        stickerGroups = new StickerItem[k][];
        fillStickers(0, dynamicItems == null ? 0 : dynamicItems.length, dynamicItems);
        fillStickers(dynamicItems == null ? 0 : dynamicItems.length, k, StickerResources.STICKER_GROUPS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                      ViewGroup container,
                                      Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.sticker_fragment_gallery,
                container,
                false);
        // Binding has to come before any @BindView field is used below.
        unbinder = ButterKnife.bind(this, contentView);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        // The header starts from the zero-selected text, formatted with the limit.
        headerText.setText(String.format(
                getString(R.string.bp_sticker_items_selected_zero),
                maxSelectable));
        contentView.findViewById(R.id.imb_fragment_sticker_menu).setOnClickListener(clickListener);
        if ("SODABeautyCamera".equals("FontStudioOverlay")) {
            mLlBackground.setBackgroundColor(ContextCompat.getColor(context,R.color.bp_sticker_bar_background_font_studio_project));
        }
        contentView.findViewById(R.id.sticker_gallery_ok).setOnClickListener(clickListener);

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_slide_in_left_galler_toggle);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_slide_out_left_gallery_toggle);
        // Fill-after keeps a view at the animation's end state once it finishes instead of
        // snapping back.
        slideInAnimation.setFillAfter(true);
        slideOutAnimation.setFillAfter(true);
        toggleButton.setOnTouchListener(new ToggleTouchListener());
        // Posted because the button's width and screen position are known only after layout.
        toggleButton.post(new ToggleLayoutRunnable());
        initNavItems();
        StickerNavAdapter adapter = new StickerNavAdapter(getActivity(), navItems);
        // The header row is added before setAdapter and is not selectable; it shifts every
        // category down by one position, hence selectedIndex + 1 below.
        navList.addHeaderView(inflater.inflate(R.layout.
                layout_sticker_header, null, false), null, false);
        navList.setAdapter(adapter);
        navList.setItemChecked(selectedIndex + 1, true);
        navList.setOnItemClickListener(new NavItemClickListener());
        drawerLayout.setDrawerListener(new DrawerSlideListener());
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields point at the host, which initNavItems and setupGrid need later.
        context = getActivity();
        this.activity = getActivity();
    }

    public void setListener(OnStickerSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the drawer, then swaps the grid's stickers only when a different position is chosen.
     */
    class NavItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            drawerLayout.closeDrawer(navList);
            if ("SODABeautyCamera".equals("FontStudioOverlay")){
                if (position == 1) {
                    mLlBackground.setBackgroundColor(ContextCompat.getColor(context,R.color.bp_sticker_bar_background_font_studio_project));
                } else {
                    mLlBackground.setBackgroundColor(ContextCompat.getColor(context,R.color.bp_sticker_bar_background));

                }
            }
            if (selectedNavIndex != position) {
               if (stickerGroups == null) {
                   loadStickerGroups();
               }
               // Position 0 is the list header
               gridAdapter.setStickers(stickerGroups[position - 1]);
               // Scrolls back to the top so the new group is shown from its first item, then
               // redraws the cells.
               gridView.smoothScrollToPosition(0);
               gridAdapter.notifyDataSetChanged();
            }
            // Recorded even when unchanged, so the next click is compared with this one.
            selectedNavIndex = position;
        }
    };

    @Override
    public void onHiddenChanged(boolean value) {
        super.onHiddenChanged(value);
        // Redraws the grid cells when the fragment becomes visible again; this is skipped before
        // the grid exists.
        if (gridView != null && !value) {
            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    /**
     * Posted 600 ms after onActivityCreated so the drawer slides open once the screen is shown.
     */
    class OpenDrawerRunnable implements Runnable {
        @Override
        public void run() {
            // Unbinding clears drawerLayout when the view goes within the delay, e.g. on rotation.
            if (drawerLayout != null) {
                drawerLayout.openDrawer(navList);
            }
        }
    }

    class ToggleLayoutRunnable implements Runnable {
        @Override
        public void run() {
            measureToggleButton();
        }
    }

    /**
     * Any touch event on the button, not only a completed tap, opens the drawer, and the event is
     * consumed.
     */
    class ToggleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            drawerLayout.openDrawer(navList);
            return true;
        }
    }

    /**
     * Adds the width to the screen x position: a button at x 40 with width 80 gives 120.
     */
    void measureToggleButton() {
        int[] location = new int[2];
        toggleButton.getLocationOnScreen(location);
        toggleButtonRight = toggleButton.getWidth() + location[0];
    }

    /**
     * When isDrawerOpen(Gravity.LEFT) is true, every sticker's count is reset and the selection list is
     * emptied. listener must be set and stickerGroups loaded before this runs, since both are used
     * without a null check.
     */
    public void toggleDrawer() {
        if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // clean all selected item
            for (StickerItem[] group:stickerGroups){
                for (StickerItem sticker:group){
                    sticker.selectedCount = 0;
                }
            }
            selectedStickers.clear();
            listener.onSelectionCleared();
        } else {
            drawerLayout.openDrawer(navList);
        }
    }

    class DrawerSlideListener extends android.support.v4.widget.DrawerLayout.SimpleDrawerListener {
        @SuppressLint("NewApi")
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Measures here if the posted measurement has not produced a value yet.
            if (toggleButtonRight <= 0) {
                measureToggleButton();
            }
            // For a right edge at 120 and slideOffset 0.5 this gives -60, so the button slides
            // left as the drawer opens; fully open, it moves left by the whole 120.
            drawerOffset = -slideOffset * toggleButtonRight;
            // setX exists only from API 11 on, so on older devices the button stays in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                toggleButton.setX(drawerOffset);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if(newState == android.support.v4.widget.DrawerLayout.STATE_SETTLING) {
                drawerLayout.isDrawerOpen(Gravity.LEFT);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @SuppressLint("NewApi")
        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }
    }

    void onGridSetup() {

    }

    /**
     * Builds the list once: dynamic entries first, then 11 fixed categories with ids 101 to 111.
     * With 3 dynamic entries the array has 14 slots and the fixed ones sit at 3 to 13.
     */
    void initNavItems() {
        if (navItems == null) {
            Sticker[] dynamicItems = StickerCatalog.getDynamicNavItems(context);
            int start = 0;
            if (dynamicItems != null) {
                navItems = new Sticker[dynamicItems.length + 11];
                start = dynamicItems.length;
                for (int i = 0; i < dynamicItems.length; ++i)
                {
                    navItems[i] = dynamicItems[i];
                }
            } else {
                navItems = new Sticker[11];
            }

            navItems[start + 0] = new Sticker(context.getString(R.string.bp_sticker_navigation_name_list_accessory), R.drawable.list_sticker_cat_face_014, 101);
            navItems[start + 1] = new Sticker(context.getString(R.string.bp_sticker_navigation_name_list_cat_face), R.drawable.list_sticker_dog_face_004, 102);
            navItems[start + 2] = new Sticker(context.getString(R.string.bp_sticker_navigation_name_list_dog_face), R.drawable.list_sticker_cute_07, 103);
            navItems[start + 3] = new Sticker(context.getString(R.string.bp_sticker_navigation_name_list_emoji), R.drawable.list_sticker_emoji_36, 104);
            navItems[start + 4] = new Sticker(context.getString(R.string.bp_sticker_navigation_name_list_monster), R.drawable.list_sticker_flower_crown_18, 105);
            navItems[start + 5] = new Sticker(context.getString(R.string.bp_sticker_navigation_name_list_glasses), R.drawable.list_sticker_glasses_18, 106);
            navItems[start + 6] = new Sticker(context.getString(R.string.bp_sticker_navigation_name_list_hat), R.drawable.list_sticker_hair_10, 107);
            navItems[start + 7] = new Sticker(context.getString(R.string.bp_sticker_navigation_name_list_flower_crown), R.drawable.list_sticker_hat_22, 108);
            navItems[start + 8] = new Sticker(context.getString(R.string.bp_sticker_navigation_name_list_rainbow), R.drawable.list_sticker_love_14, 109);
            navItems[start + 9] = new Sticker(context.getString(R.string.bp_sticker_navigation_name_list_text), R.drawable.list_sticker_sparkles_12, 110);
            navItems[start + 10] = new Sticker(context.getString(R.string.bp_sticker_navigation_name_list_others), R.drawable.list_sticker_text_26, 111);
            // Only without dynamic entries do indices 3, 4 and 9 land on the fixed slots at those
            // offsets, so the badges are set only in that case.
            if (dynamicItems == null) {
                navItems[9].newBadge = true;
                navItems[4].newBadge = true;
                navItems[3].newBadge = true;
            }
        }
    }

    /**
     * Does nothing itself; pressing the button dismisses the dialog.
     */
    class DialogOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * Handles two buttons: the menu button toggles the drawer, and the OK button delivers the
     * selection.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.imb_fragment_sticker_menu) {
                toggleDrawer();
            }
            if (i == R.id.sticker_gallery_ok) {
                // Runs on the main thread 30 s later; PopFragmentRunnable hides the fragment only
                // if pendingLoads is still positive by then.
                new Handler().postDelayed(new PopFragmentRunnable(), 30000L);

                // clean all selected item
                for (StickerItem[] group:stickerGroups){
                    for (StickerItem sticker:group){
                        sticker.selectedCount = 0;
                    }
                }
                // Copied into an array before the list is cleared, so the listener receives the
                // selection.
                int count = selectedStickers.size();
                StickerItem[] chosenStickers = new StickerItem[count];
                for (int index = 0; index < count; ++index) {
                    chosenStickers[index] = selectedStickers.get(index);
                }
                selectedStickers.clear();
                // Without a listener the fragment just hides, and the chosen stickers are dropped.
                if (listener == null) {
                    getActivity().getSupportFragmentManager().beginTransaction().
                            hide(self).
                            commitAllowingStateLoss();
                } else {
                    // With pendingLoads above zero nothing is delivered now, and the delayed
                    // runnable hides the fragment later.
                    if (pendingLoads <= 0) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        if (listener != null) {
                            listener.onStickersChosen(chosenStickers);
                        } else {
                             getActivity().getSupportFragmentManager().beginTransaction().
                                    hide(self).
                                    commitAllowingStateLoss();
                        }
                    }
                }
            }
        }

        class PopFragmentRunnable implements Runnable {
            @Override
            public void run() {
                if (pendingLoads > 0) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    // getActivity() is checked because this runs 30 s after the tap.
                    if (getActivity() != null) {
                      getActivity().getSupportFragmentManager().beginTransaction().
                                hide(self).
                                commitAllowingStateLoss();
                    }
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupGrid();
        onGridSetup();
        if (drawerLayout != null) {
            drawerLayout.postDelayed(new OpenDrawerRunnable(), 600);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the host's count and redraws the header, skipping the redraw once unbinding has
     * nulled headerText. With count 4 and 2 local picks, the text is "6" followed by the formatted
     * string.
     */
    public void updateHeaderCount(int count)
    {
        externalSelectedCount = count;
        if(headerText != null)
        {
            headerText.setText(externalSelectedCount + selectedStickers.size() +
                    String.format(getString(R.string.bp_sticker_items_selected),
                            maxSelectable));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The limit blocks only new picks: with 5 external and 7 local picks the total is 12, so
        // tapping an unselected sticker shows the dialog, while tapping a selected one still
        // deselects it.
        if(externalSelectedCount + selectedStickers.size() >= maxSelectable && gridAdapter.stickers[position].selectedCount == 0 )
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(String.format(getString(R.string.bp_sticker_choose_limit),
                    maxSelectable));

            alertDialogBuilder.setPositiveButton("OK",new DialogOkListener());
            alertDialogBuilder.create().show();
        }
        else
        {
            // selectedCount only toggles between 0 and 1.
            if (gridAdapter.stickers[position].selectedCount == 0) {
                gridAdapter.stickers[position].selectedCount++;
            } else {
                gridAdapter.stickers[position].selectedCount = 0;
            }
            ImageView selectedMark = view.findViewById(R.id.
                    image_view_item_selected);
            // The mark on the tapped cell is changed directly instead of redrawing the whole grid.
            if (selectedMark.getVisibility() == View.INVISIBLE &&
                    gridAdapter.stickers[position].selectedCount == 1) {
                selectedMark.setVisibility(View.VISIBLE);
            }
            if (selectedMark.getVisibility() == View.VISIBLE &&
                    gridAdapter.stickers[position].selectedCount == 0) {
                selectedMark.setVisibility(View.INVISIBLE);
            }
            StickerItem sticker = gridAdapter.stickers[position];

            // Removal compares by reference and stops at the first match.
            if(gridAdapter.stickers[position].selectedCount != 1)
            {
                for(int i =0;i < selectedStickers.size();i++)
                {
                    if(selectedStickers.get(i) == sticker)
                    {
                        selectedStickers.remove(i);
                        break;
                    }
                }
            }
            else
            {
                selectedStickers.add(gridAdapter.stickers[position]);
            }

            // The number is put in front of the formatted text, the same way as in
            // updateHeaderCount.
            headerText.setText(externalSelectedCount + selectedStickers.size() +
                    String.format(getString(R.string.bp_sticker_items_selected),
                            maxSelectable));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets every bound view field to null, which is why the delayed runnables check them
        // before use.
        unbinder.unbind();
    }
}
