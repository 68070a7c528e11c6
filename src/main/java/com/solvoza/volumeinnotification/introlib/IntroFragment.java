/*
 * Builds the help walkthrough. onCreateView inflates the layout and wires the skip button, then
 * onViewCreated gives the pager an adapter of eight pages and hands the pager to the square
 * indicator. The adapter builds page i from index i of three parallel arrays: image, title and
 * description. onDestroyView releases the data observer that the indicator registered on the
 * adapter.
 */
package com.solvoza.volumeinnotification.introlib;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvoza.volumeinnotification.BoldFontTextView;
import com.solvoza.volumeinnotification.IntentHelper;
import com.solvoza.volumeinnotification.MyApplication;
import com.solvoza.volumeinnotification.R;

/*****
 * This fragment shows the help pages in a ViewPager
 * with a square page indicator.
 */
public class IntroFragment extends Fragment {

    /**
     * Assigned in onCreateView and used later in onViewCreated and onDestroyView, so both depend
     * on the view having been inflated first.
     */
    private SquareViewPagerIndicator indicator;
    private ViewPager viewPager;

    public static IntroFragment newInstance() {
        return new IntroFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_view_pager, container, false);

        viewPager = view.findViewById(R.id.view_pager);
        indicator = view.findViewById(R.id.indicator);
        Button btnSkip = view.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.showRatingPopup(MyApplication.currentActivity);
                // IntroFragment.this is needed because a plain this inside the listener is the
                // anonymous listener; getActivity() returns the host only while the fragment is
                // attached.
                IntroFragment.this.getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the observer that setViewPager registered on the adapter, so the indicator no
        // longer follows adapter changes once the view is torn down.
        indicator.unregisterObserver();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: setViewPager reads the pager's adapter and throws
        // IllegalArgumentException if it is null, so the adapter must be set before the indicator
        // is attached.
        final IntroPagerAdapter adapter = new IntroPagerAdapter(getActivity());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    /**
     * Supplies the fixed help pages, inflating each from pager_item and using the page view itself
     * as the key object.
     */
    private static class IntroPagerAdapter extends PagerAdapter {

        /**
         * Parallel to titles and descriptions: index i of all three forms page i. getCount uses
         * this array's length, so a shorter titles or descriptions array would throw
         * ArrayIndexOutOfBoundsException in instantiateItem.
         */
        private final int[] icons = {
                R.drawable.appicn_big_help,
                R.drawable.help_1,
                R.drawable.help_3,
                R.drawable.help_4,
                R.drawable.help_5,
                R.drawable.help_6,
                R.drawable.help_7,
                R.drawable.thankyou
        };

        /**
         * The strings are resolved through the application context when the adapter is built, so
         * they reflect the locale at that moment.
         */
        private final String[] titles = {
                MyApplication.appContext.getString(R.string.app_name),
                MyApplication.appContext.getString(R.string.txt_help_title_2),
                MyApplication.appContext.getString(R.string.txt_help_title_3),
                MyApplication.appContext.getString(R.string.txt_help_title_4),
                MyApplication.appContext.getString(R.string.txt_help_title_5),
                MyApplication.appContext.getString(R.string.txt_help_title_6),
                MyApplication.appContext.getString(R.string.txt_help_title_7),
                MyApplication.appContext.getString(R.string.txt_help_title_8)
        };

        private final String[] descriptions = {
                MyApplication.appContext.getString(R.string.txt_help_title_desc_1),
                MyApplication.appContext.getString(R.string.txt_help_title_desc_2),
                MyApplication.appContext.getString(R.string.txt_help_title_desc_3),
                MyApplication.appContext.getString(R.string.txt_help_title_desc_4),
                MyApplication.appContext.getString(R.string.txt_help_title_desc_5),
                MyApplication.appContext.getString(R.string.txt_help_title_desc_6),
                MyApplication.appContext.getString(R.string.txt_help_title_desc_7),
                MyApplication.appContext.getString(R.string.txt_help_title_desc_8)};

        private final LayoutInflater inflater;
        private final Context context;

        public IntroPagerAdapter(final Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Eight entries, so eight pages and eight indicator squares.
            return icons.length;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            // It inflates with attachToRoot false and then adds the view explicitly, because the
            // pager expects instantiateItem to add the page to the container itself.
            final View view = inflater.inflate(R.layout.pager_item, container, false);
            ImageView img = view.findViewById(R.id.image);
            img.setImageDrawable(ContextCompat.getDrawable(context, icons[position]));

            BoldFontTextView textHeader = view.findViewById(R.id.textHeader);
            textHeader.setText(titles[position]);
            TextView textDescription = view.findViewById(R.id.text);
            textDescription.setText(descriptions[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // The key returned by instantiateItem is the page view, so it can be cast back and
            // removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Works by identity because instantiateItem returns the view itself as the key.
            return view == object;
        }
    }
}
