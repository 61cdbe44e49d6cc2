/*
 * When invoked, opens an attachment in an outside viewer. It first resets the row's selection on
 * the UI thread. It then points the fragment's cacheFile at a lowercase-named file in the cache
 * directory, turns that into a content URI through FileProvider, and launches a chooser through
 * the fragment's documentPicker.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lanvaria.csmobile826298.R;

import java.io.File;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.model.Attachment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OpenDocumentAction extends Lambda implements Function0 {
    public final DateDocumentsFragment fragment;
    public final Attachment dateDocument;
    public final int position;

    public OpenDocumentAction(int position, DateDocumentsFragment fragment, Attachment dateDocument) {
        super(0);
        this.fragment = fragment;
        this.dateDocument = dateDocument;
        this.position = position;
    }

    @Override
    public final Object invoke() {
        Context context;
        Uri fileUri;
        Activity activity = fragment.getActivity();
        // Without an attached activity only the selection reset is skipped; the rest still runs,
        // and requireContext throws IllegalStateException if the fragment is detached.
        if (activity != null) {
            Attachment attachment = dateDocument;
            DateDocumentsFragment fragment1 = fragment;
            int pos = position;
            activity.runOnUiThread(new ClearDateRunnable(pos, fragment1, attachment));
        }
        DateDocumentsFragment fragment2 = fragment;
        Attachment attachment2 = dateDocument;
        Context contextThis = fragment2.requireContext();
        File cacheDir = contextThis.getCacheDir();
        String name = attachment2.fileName;
        // Locale.ROOT keeps the case mapping independent of the device language, so a given
        // attachment name maps to the same cache file name.
        String name2 = name.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(name2, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        fragment2.cacheFile = new File(cacheDir, name2);
        context = fragment.requireContext();
        StringBuilder authority = new StringBuilder();
        Context applicationContext = fragment.requireContext().getApplicationContext();
        authority.append(applicationContext.getPackageName());
        // The authority is the package name plus ".provider", for example
        // "com.example.app.provider", and must match a FileProvider declared for the app.
        authority.append(".provider");
        String authorityString = authority.toString();
        File file = fragment.cacheFile;
        Intrinsics.checkNotNull(file);
        fileUri = FileProvider.getUriForFile(context, authorityString, file);
        // Flag 1 grants the receiving app read access to the content URI; the wildcard type lets
        // any viewer offer itself.
        Intent data = new Intent("android.intent.action.VIEW")
                .setType("*/*").setData(fileUri).addFlags(1);
        Intrinsics.checkNotNullExpressionValue(data, "Intent(Intent.ACTION_VIE\u2026RANT_READ_URI_PERMISSION)");
        fragment.documentPicker.launch(Intent.createChooser(data, fragment.getString(R.string.document)));
        return Unit.INSTANCE;
    }
}
