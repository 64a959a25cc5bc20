package com.igaworks.adbrix.internal.J3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapFactory;
import com.bumptech.glide.util.GlideSuppliers;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.igaworks.adbrix.internal.builder.LinkedNode;
import com.igaworks.adbrix.internal.data.PreferenceProvider;
import com.igaworks.adbrix.internal.transport.TransportEventFactory;
import com.igaworks.adbrix.internal.priority.PriorityMapper;
import com.igaworks.adbrix.internal.events.ErrorListener;
import com.igaworks.adbrix.internal.events.ResultListener;
import com.igaworks.adbrix.internal.storage.Extractor;
import com.igaworks.adbrix.internal.storage.StorageConstants;
import com.calvirio.kr.App;

import java.util.ArrayList;
import java.util.List;

// One class serving several callback kinds; the kind selects the behaviour.
public final class DispatchCallback implements OnCompleteListener, GlideSuppliers.GlideSupplier, ResultListener, Extractor, LibraryVersionComponent.VersionExtractor, ErrorListener, Continuation {
    /**
     * The kind is fixed at construction. Each interface method handles only its own kinds and
     * sends every other value to its default branch, so a kind must match the method it is used
     * through.
     */
    public final int kind;

    public DispatchCallback(int i) {
        this.kind = i;
    }

    /**
     * Errors reported here are dropped for every kind.
     */
    @Override // com.igaworks.adbrix.internal.events.ErrorListener
    public void onFailure(Exception exc) {
        // Failures are ignored.
    }

    @Override // com.igaworks.adbrix.internal.storage.Extractor
    public Object apply(Object obj) {
        switch (this.kind) {
            // Kinds 5 and 6 never return, and obj becomes the cause.
            case 5:
                throw new SynchronizationException("Timed out while trying to acquire the lock.", (Throwable) obj);
            case 6:
                throw new SynchronizationException("Timed out while trying to open db.", (Throwable) obj);
            case 7: {
                // Kind 7 reads the first column of the next row and gives 0 when there is no row.
                Cursor cursor = (Cursor) obj;
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
            }
            case 8:
                // True when the cursor advanced to a row.
                return ((Cursor) obj).moveToNext();
            case 9:
                // True when the query matched at least one row. The cursor is not moved.
                return ((Cursor) obj).getCount() > 0;
            case 10: {
                SQLiteDatabase database = (SQLiteDatabase) obj;
                // Lists each transport context that has at least one event, once. Kind 12 turns
                // the rows into objects.
                return (List) StorageConstants.withCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new DispatchCallback(12));
            }
            case 11: {
                Cursor cursor = (Cursor) obj;
                // Kind 11 gives null when there is no row, so a missing row can be told apart from
                // a stored 0.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
            }
            case 12: {
                Cursor cursor = (Cursor) obj;
                ArrayList list = new ArrayList();
                while (cursor.moveToNext()) {
                    LinkedNode builder = TransportEventFactory.builder();
                    // Column 0 (_id) is selected but not read. Columns 1 to 3 must stay in query
                    // order.
                    builder.setBackendName(cursor.getString(1));
                    builder.setPriority(PriorityMapper.valueOf(cursor.getInt(2)));
                    String extras = cursor.getString(3);
                    // Extras are stored Base64 encoded, and flag 0 is Base64.DEFAULT. A null
                    // column stays null.
                    builder.extras = extras == null ? null : Base64.decode(extras, 0);
                    list.add(builder.build());
                }
                return list;
            }
            case 13: {
                Cursor cursor = (Cursor) obj;
                ArrayList list = new ArrayList();
                int totalLength = 0;
                // The first pass sums lengths so the result is sized once. Blobs of 3 and 5 bytes
                // give an 8-byte array with the second at offset 3. No rows give an empty array.
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    list.add(blob);
                    totalLength += blob.length;
                }
                // Joins all blobs into one array.
                byte[] joined = new byte[totalLength];
                int offset = 0;
                for (int i = 0; i < list.size(); i++) {
                    byte[] part = (byte[]) list.get(i);
                    System.arraycopy(part, 0, joined, offset, part.length);
                    offset += part.length;
                }
                return joined;
            }
            case 18:
                return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) obj);
            // Any unlisted kind, including 0 to 4, treats obj as a MessagingClientEventExtension.
            default:
                return ((MessagingClientEventExtension) obj).toByteArray();
        }
    }

    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public String extract(Object obj) {
        Context context = (Context) obj;
        // Kinds 14 to 16 pick one of three extractors, and every other kind uses a.
        switch (this.kind) {
            case 14:
                return FirebaseCommonRegistrar.c(context);
            case 15:
                return FirebaseCommonRegistrar.b(context);
            case 16:
                return FirebaseCommonRegistrar.d(context);
            default:
                return FirebaseCommonRegistrar.a(context);
        }
    }

    @Override // com.bumptech.glide.util.GlideSuppliers.GlideSupplier
    public Object get() {
        // The kind is ignored here.
        return GlideBitmapFactory.GainmapDecoderWorkaroundStateCalculator.a();
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        switch (this.kind) {
            case 0:
                App.onTaskComplete(task);
                return;
            default:
                // Any kind but 0 records the time whether or not the task succeeded.
                PreferenceProvider.getPreferences(App.getApp()).edit().putLong("last_review_time", System.currentTimeMillis()).apply();
                return;
        }
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        // Kind 19 uses d, and every other kind uses c.
        switch (this.kind) {
            case 19:
                return FcmBroadcastProcessor.d(task);
            default:
                return FcmBroadcastProcessor.c(task);
        }
    }
}
