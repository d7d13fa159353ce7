package com.talmetix.android.providers.shared.books.scanner.plugin;

import android.graphics.Bitmap;
import android.os.Bundle;

interface IBookScannerPlugin {
    Bundle scan(String path);
    Bitmap extractThumbnail(String path);
}
