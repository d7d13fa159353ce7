/*
 * Wraps a binding to an external book scanner plugin service described by a ResolveInfo and
 * exposes it as an IBookScannerPlugin. It also reads the MIME types and path patterns the service
 * declares in its meta-data. create builds the bind Intent and stores the ResolveInfo, which
 * getInfo and the meta-data readers then use.
 */
package com.talmetix.biblosReader.books.scanner.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.IBinder;

import com.talmetix.android.providers.shared.books.scanner.plugin.IBookScannerPlugin;
import com.talmetix.android.shared.content.ServiceConnectionHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookFormatConnection extends ServiceConnectionHolder<IBookScannerPlugin> {
    private ResolveInfo resolveInfo;

    private BookFormatConnection(Context context, final Intent intent) {
        super(context, intent);
    }

    public static BookFormatConnection create(final Context context, final ResolveInfo info) {
        // The Intent uses only the first action and first category of the service's intent filter,
        // plus an explicit component made from its package and class name.
        final Intent intent = new Intent(info.filter.getAction(0));
        intent.addCategory(info.filter.getCategory(0));
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        BookFormatConnection connector = new BookFormatConnection(context, intent);
        connector.resolveInfo = info;
        return connector;
    }

    @Override
    protected IBookScannerPlugin getService(IBinder service) {
        // Converts the bound binder into the AIDL interface, which may be a proxy to another
        // process.
        return IBookScannerPlugin.Stub.asInterface(service);
    }

    public final ResolveInfo getInfo() {
        return resolveInfo;
    }

    public List<String> mimeType() {
        return getMataData("mimeType");
    }

    public List<String> pathPattern() {
        return getMataData("pathPattern");
    }

    private List<String> getMataData(String key) {
        // The meta-data value is the id of a string array resource in the plugin's own package,
        // and absent meta-data gives id 0. Any failure, such as a missing package or resource, is
        // logged and yields an empty list.
        int id = resolveInfo.serviceInfo.metaData != null ? resolveInfo.serviceInfo.metaData.getInt(key) : 0;
        List<String> types;
        try {
            PackageManager pm = getContext().getPackageManager();
            Resources resource = pm.getResourcesForApplication(resolveInfo.serviceInfo.packageName);
            types = Arrays.asList(resource.getStringArray(id));
        } catch (Exception e) {
            e.printStackTrace();
            types = new ArrayList<>();
        }
        return types;
    }
}
