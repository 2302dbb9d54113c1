/*
 * A Serializable plain settings record for a web page: its title, URL and four display flags, all
 * public, defaulting to null and false.
 */
package app.webview.model;

import java.io.Serializable;

public class WebPageConfig implements Serializable {
    public String title;
    public String url;
    public boolean needAtom;
    public boolean onlyShowBack;
    public boolean needShowNativeTitleBar;
    public boolean fitSystemUI;
}
