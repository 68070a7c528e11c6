/*
 * Binds promoted apps into RecyclerView rows that show a name, a description, an icon loaded by
 * Glide and a background color. A color index is drawn once per adapter and shared by every row,
 * so the rows alternate between the light and dark shade of one hue. Tapping a row or its install
 * button passes the row's domain name to openInMarket. That opens the store listing, or shows a
 * toast when nothing can handle the link.
 */
package com.solvoza.volumeinnotification.marketing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvoza.volumeinnotification.R;

import java.util.List;
import java.util.Random;

public class AdsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AppInfo> apps;
    int colorIndex = 0;
    /**
     * The two arrays are paired by index and must stay the same length, because colorIndex is
     * drawn from darkColors.length and then used in both.
     */
    private final String[] lightColors = new String[] { "#e57373", "#ba68c8", "#9575cd", "#7986cb", "#4db6ac", "#66bb6a", "#9ccc65", "#8d6e63", "#90a4ae" };
    private final String[] darkColors = new String[] { "#ef5350", "#ab47bc", "#7e57c2", "#5c6bc0", "#26a69a", "#4caf50", "#8bc34a", "#795548", "#78909c" };

    public AdsAdapter(List<AppInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;

        // Pick a random color for first element every display
        colorIndex = new Random().nextInt(darkColors.length);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        // The cast holds because onCreateViewHolder builds an AppViewHolder for every view type.
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        appViewHolder.nameView.setText(app.getName());
        appViewHolder.descriptionView.setText(app.getDescription());
        Glide.with(context).load(app.getIconUrl()).into(appViewHolder.iconView);
        // Example with colorIndex 3: row 0 gets light #7986cb, row 1 gets dark #5c6bc0, and row 2
        // gets light again.
        if(isOddPosition(position))
            appViewHolder.layout.setBackgroundColor(Color.parseColor(darkColors[colorIndex]));
        else
            appViewHolder.layout.setBackgroundColor(Color.parseColor(lightColors[colorIndex]));

        // Kept as a final local so the anonymous listeners can read it; a recycled holder gets new
        // listeners on each bind, so its clicks follow the app bound last.
        final String domainName =  app.getDomainName();
        appViewHolder.layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openInMarket(domainName);
            }
        });

        appViewHolder.installButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openInMarket(domainName);
            }
        });
     }

    public void openInMarket(String packageName)
    {
        // The market scheme passes the package id to whatever store app claims it, and domainName
        // from the promotion data serves as that id.
        String url = "market://details?id=" + packageName;
        Uri marketUri = Uri.parse(url);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // When no activity handles the market scheme, startActivity throws
        // ActivityNotFoundException, which becomes a long toast instead of a crash.
        try { context.startActivity(marketIntent); }
        catch (ActivityNotFoundException exception)
        {
            Toast.makeText(context, context.getString(R.string.txt_MarketNA), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lib_bhanu_app_item_ads, viewGroup, false);
        return new AppViewHolder(view);
    }

    boolean isOddPosition(int index) {
        // Tests the lowest bit: 5 is binary 101, so it counts as odd, while 4 is 100 and counts as
        // even.
        return (index & 1) != 0;
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView nameView, descriptionView;
        ImageView iconView;
        Button installButton;

        public AppViewHolder(View view) {

            super(view);
            layout = itemView.findViewById(R.id.viewItem);
            nameView = itemView.findViewById(R.id.txtItemAppName);
            descriptionView = itemView.findViewById(R.id.txtItemAppDescription);
            iconView = itemView.findViewById(R.id.imgItemAppIcon);
            installButton = itemView.findViewById(R.id.imgItemInstall);

        }
    }
}
