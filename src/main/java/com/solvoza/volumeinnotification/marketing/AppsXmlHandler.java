/*
 * Builds the AppInfo list from SAX events. startElement opens the list or a new app, characters
 * collects text into a buffer, and endElement copies the trimmed buffer into the matching field of
 * the current app. endElement also appends the app to the list when its element closes. The
 * callbacks share the buffer, the current app and a flag that decides whether text is kept.
 */
package com.solvoza.volumeinnotification.marketing;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AppsXmlHandler extends DefaultHandler {

    ArrayList<AppInfo> apps;
    AppInfo currentApp;
    boolean readingText = false;

    public ArrayList<AppInfo> getApps() {
        return apps;
    }

    String textBuffer = "";

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text node over several calls, so chunks are appended rather than
        // assigned.
        if(readingText)
            textBuffer += new String(ch, start, length);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {

        // Stops collecting until the next start tag, so whitespace between a closing tag and the
        // following opening tag is dropped.
        readingText = false;

        // The buffer may still hold whitespace read after the app tag opened, because a start tag
        // does not clear it; trim turns a newline, spaces and 42 into 42.
        if(qName.equalsIgnoreCase("id")) {
            currentApp.setId(Integer.parseInt(textBuffer.trim()));
        } else if(qName.equalsIgnoreCase("domainname")) {
            currentApp.setDomainName(textBuffer.trim());
        } else if(qName.equalsIgnoreCase("iconurl")) {
            currentApp.setIconUrl(textBuffer.trim());
        } else if (qName.equalsIgnoreCase("order")){
            currentApp.setOrder(Integer.parseInt(textBuffer.trim()));
        } else if(qName.equalsIgnoreCase("name")) {
            currentApp.setName(textBuffer.trim());
        }else if(qName.equalsIgnoreCase("desc")) {
            currentApp.setDescription(textBuffer.trim());
        }  else if(qName.equalsIgnoreCase("longDesc")) {
            currentApp.setLongDescription(textBuffer.trim());
        } else if(qName.equalsIgnoreCase("imgheader1")){
            currentApp.setHeaderImage1(textBuffer.trim());
        } else if(qName.equalsIgnoreCase("imgheader2")){
            currentApp.setHeaderImage2(textBuffer.trim());
        } else if(qName.equalsIgnoreCase("imgheader3")){
            currentApp.setHeaderImage3(textBuffer.trim());
        } else if(qName.equalsIgnoreCase("imgheader4")){
            currentApp.setHeaderImage4(textBuffer.trim());
        } else if(qName.equalsIgnoreCase("headertitle1")){
            currentApp.setHeaderTitle1(textBuffer.trim());
        } else if(qName.equalsIgnoreCase("headertitle2")){
            currentApp.setHeaderTitle2(textBuffer.trim());
        } else if(qName.equalsIgnoreCase("headertitle3")){
            currentApp.setHeaderTitle3(textBuffer.trim());
        } else if(qName.equalsIgnoreCase("headertitle4")){
            currentApp.setHeaderTitle4(textBuffer.trim());
        } else if(qName.equalsIgnoreCase("app")){
            // Field tags must sit inside an app element, because currentApp is unset until the
            // first app tag opens.
            apps.add(currentApp);
        }
        textBuffer = "";
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes attrs) {

        readingText = true;

        // Matched case-sensitively, unlike the tags in endElement; applications must open before
        // any app so the list exists when apps are added.
        if (qName.equals("applications")) {
            // Create the list of apps
            apps = new ArrayList<>();
        } else if (qName.equals("app")) {
            currentApp = new AppInfo();
        }
    }
}
