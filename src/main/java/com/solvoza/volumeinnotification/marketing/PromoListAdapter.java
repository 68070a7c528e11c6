/*
 * Fills a promotion screen with a header, one row per promoted app and a footer, using
 * HeaderFooterAdapter's position mapping. Item rows show a name, a description and an icon, and
 * open the store listing when tapped. The footer shows underlined website and email links. The
 * header runs a slideshow of each app's first header image on a timer stored on the activity.
 * Because of that, binding the header again replaces the old timer instead of adding another.
 */
package com.solvoza.volumeinnotification.marketing;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.solvoza.volumeinnotification.IntentHelper;
import com.solvoza.volumeinnotification.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PromoListAdapter extends HeaderFooterAdapter<AppInfo> {

    private BhanuFamilyActivity activity;
    /**
     * Index of the next slide. It lives on the adapter, so a rebound header continues from where
     * the previous slideshow stopped.
     */
    int slideIndex = 0;
    /**
     * Kept alongside the base class's copy because the slideshow walks the whole list directly,
     * not adapter positions.
     */
    private List<AppInfo> apps;

    class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public HeaderHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imgHeader);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView nameView, descriptionView;
        ImageView iconView;
        Button installButton;


        public ItemHolder(View view) {

            super(view);

            nameView = view.findViewById(R.id.txtItemAppName);
            descriptionView = view.findViewById(R.id.txtItemAppDescription);
            iconView = view.findViewById(R.id.imgItemAppIcon);
            installButton = view.findViewById(R.id.imgItemInstall);
            layout = view.findViewById(R.id.viewItem);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {

        TextView emailView, websiteView;

        public FooterHolder(View view) {

            super(view);

            emailView = view.findViewById(R.id.txtEmail);
            websiteView = view.findViewById(R.id.txtWebsiteLink);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {

        return new HeaderHolder(inflater.inflate(R.layout.lib_item_header, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new FooterHolder(inflater.inflate(R.layout.lib_item_footer, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ItemHolder(inflater.inflate(R.layout.lib_bhanu_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class decides what gets bound, and each class comes from the create method
        // matching its view type.
        if(holder instanceof ItemHolder)
        {
            ItemHolder appViewHolder = (ItemHolder) holder;
            // getItem removes the header offset, so adapter position 1 reads apps index 0.
            AppInfo app = getItem(position);
            appViewHolder.nameView.setText(app.getName());
            appViewHolder.descriptionView.setText(app.getDescription());
            // Loading through the activity ties the Glide request to that activity's lifecycle.
            Glide.with(activity).load(app.getIconUrl()).into(appViewHolder.iconView);

            final String domainName =  app.getDomainName();
            appViewHolder.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.openMarketListing(domainName, activity);
                }
            });

            appViewHolder.installButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.openMarketListing(domainName, activity);
                }
            });
        } else if(holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder)holder;
            // Every header bind restarts the slideshow.
            startSlideshow(headerHolder.imageView);
        } else if(holder instanceof FooterHolder) {

            SpannableString content = new SpannableString("www.developer.example");
            // The underline covers the whole text, from index 0 to its length, so it reads as a
            // link.
            content.setSpan(new UnderlineSpan(), 0, "www.developer.example".length(), 0);
            FooterHolder footerHolder = (FooterHolder)holder;
            footerHolder.websiteView.setText(content);
            footerHolder.websiteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdsManager.openUrl("http://www.developer.example");
                }
            });
            content = new SpannableString("contact@developer.example");
            content.setSpan(new UnderlineSpan(), 0, "contact@developer.example".length(), 0);
            footerHolder.emailView.setText(content);
            footerHolder.emailView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.sendFeedbackEmail();
                }
            });
        }
    }

    public void startSlideshow(final ImageView imageView) {

            // Shows the next header image on the UI thread
            final Handler handler = new Handler();
            // The Handler above takes the looper of the thread calling startSlideshow, which is
            // the UI thread during binding, so this runnable runs where Glide may update the view.
            final Runnable slideshowTask = new Runnable() {
                @Override
                public void run()
                {
                    // The index wraps before it is read: with 3 apps the slides go 0, 1, 2, and
                    // slideIndex 3 resets to 0. Index 0 is still read, so the list must not be
                    // empty.
                    if(slideIndex == apps.size())
                        slideIndex = 0;
                    String imgUrl = apps.get(slideIndex++).getHeaderImage1();
                    // Cross-fades from the current image to the new one instead of swapping it
                    // abruptly.
                    Glide.with(activity).load(imgUrl).transition(new DrawableTransitionOptions().crossFade()).into(imageView);

                }
            };
            // The Timer lives on the activity. Each call to startSlideshow cancels the one before,
            // so a header bound again runs a single task on its own view.
            if(activity.slideshowTimer != null)
            {
                activity.slideshowTimer.cancel();
            }
            activity.slideshowTimer = new Timer();
            // The TimerTask runs on the Timer's own background thread, so it only posts to the
            // handler. The first slide comes after 6 s, then every 6 s: at 6, 12, 18 seconds.
            activity.slideshowTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Post a Runnable that will be added to the application's UI message queue
                    handler.post(slideshowTask);
                }
                // Milliseconds before first attempted execution
            }, 6 * 1000,
                    // Milliseconds between each subsequent attempt is made
                    6 * 1000);
    }

    public PromoListAdapter(List<AppInfo> apps, BhanuFamilyActivity activity) {

        // Both flags are true, so the row count is apps.size() plus 2.
        super(apps, true, true);
        this.apps = apps;
        this.activity = activity;
    }
}
