/*
 * Loads the promoted-app list from an XML asset into a static list, and offers helpers that pick
 * from that list and launch ad screens or links. Building an AdsManager runs loadApps, so one must
 * be constructed before getApps or getRandomApp are used by the ad screens. The list is shared by
 * every instance and is replaced on each successful load.
 */
package com.solvoza.volumeinnotification.marketing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import com.solvoza.volumeinnotification.MyApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AdsManager {

    private static ArrayList<AppInfo> apps;

    public static ArrayList<AppInfo> getApps() {
        return apps;
    }

    public AdsManager() {

        loadApps();
    }

    public static void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setData(Uri.parse(url));
        // Starts from MyApplication.currentActivity, which must be set; the new-task flag opens
        // the browser in its own task.
        MyApplication.currentActivity.startActivity(browserIntent);
    }

    /**
     * Requires a loaded, non-empty list, because nextInt needs a positive bound.
     */
    public static AppInfo getRandomApp() {

        // Pick a Random AppInfo
        return getApps().get(new Random().nextInt(getApps().size()));
    }

    private void loadApps() {

        AssetManager assetManager = MyApplication.appContext.getAssets();
        try {
            InputStream inputStream = assetManager.open("appspromotion.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();
            AppsXmlHandler handler = new AppsXmlHandler();
            xmlreader.setContentHandler(handler);
            InputSource inputSource = new InputSource(inputStream);
            // Parsing fills the handler's list. Any failure here, including a number the handler
            // cannot parse, lands in the catch below and leaves the previous list in place.
            xmlreader.parse(inputSource);

            setApps(handler.getApps());

            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRandomAdScreen(Activity activity){
        Intent adIntent;
        // nextInt(2) returns only 0 or 1, so each ad screen is chosen about half the time.
        switch (new Random().nextInt(2)){
            case 0:
                adIntent = new Intent(activity, BigAdsNextActivity.class);
                break;
            case 1:
                adIntent = new Intent(activity, ListAdsActivity.class);
                break;
            case 2:
                adIntent = new Intent(activity, ListAdsActivity.class);
                break;
            default:
                adIntent = new Intent(activity, BigAdsNextActivity.class);
                break;
        }
        adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(adIntent);
    }

    public void setApps(ArrayList<AppInfo> apps) {
        AdsManager.apps = apps;
    }
}
