package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse object for a released app version; SearchActivity reads its fields (versionName,
 * DownloadLinks, forceUpgrade, secondaryDownloadLink) by key.
 */
@ParseClassName("AppVersion")
public class AppVersion extends ParseObject {
}
