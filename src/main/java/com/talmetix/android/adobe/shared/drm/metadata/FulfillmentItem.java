/*
 * Wraps one fulfillment record, built from a Cursor or a Parcel through BaseObject's constructors,
 * and reads its values by column name from the inherited data map. Most getters turn a stored
 * value into an Integer, Double or Uri, and getLocalFileUri joins two stored values into one path.
 * getLocalizedMessage combines status, reason, details, title and uri into user-facing text drawn
 * from string resources.
 */
package com.talmetix.android.adobe.shared.drm.metadata;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talmetix.android.adobe.shared.R;
import com.talmetix.android.providers.shared.metadata.BaseObject;

public final class FulfillmentItem extends BaseObject
{
    /**
     * Rebuilds parcelled items through the protected Parcel constructor, which hands the parcel to
     * BaseObject.
     */
    public static final Parcelable.Creator<FulfillmentItem> CREATOR = new Parcelable.Creator<FulfillmentItem>()
    {

        @Override
        public FulfillmentItem createFromParcel(Parcel in)
        {
            return new FulfillmentItem(in);
        }

        @Override
        public FulfillmentItem[] newArray(int size)
        {
            return new FulfillmentItem[size];
        }
    };

    private FulfillmentItem()
    {
    }

    private FulfillmentItem(final Cursor cursor)
    {
        super(cursor);
    }

    /**
     * Static factory around the private Cursor constructor; BookOpenHelper moves the cursor to a
     * row before calling it and closes the cursor afterwards.
     */
    public static FulfillmentItem formCursor(final Cursor cursor)
    {
        return new FulfillmentItem(cursor);
    }

    protected FulfillmentItem(Parcel in)
    {
        super(in);
    }

    public Integer getStatus()
    {
        return getInteger("status");
    }

    public Integer getReason()
    {
        return getInteger("reason");
    }

    public Integer getWorkflow()
    {
        return getInteger("workflow");
    }

    public Uri getUri()
    {
        return getUri("uri");
    }

    public Uri getLocalUri()
    {
        return getUri("local_uri");
    }

    public String getDetails()
    {
        return data.get("details");
    }

    public String getTitle()
    {
        return data.get("title");
    }

    public String getLocalFilename()
    {
        return data.get("local_filename");
    }

    public Uri getLocalFileUri()
    {
        try
        {
            return Uri.parse(getLocalUri().toString().concat("/").concat(getLocalFilename()));
        }
        catch (NullPointerException e)
        {
        }

        return null;
    }

    /**
     * Returns the bytes of the follow_up string in the platform default charset; a missing value
     * makes getBytes throw, which is printed and answered with null.
     */
    public byte[] getFollowUp()
    {
        try
        {
            return data.get("follow_up").getBytes();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A null or empty stored string gives null rather than an empty Uri.
     */
    public Uri getBookProviderUri()
    {
        String bookUri = data.get("bookprovider_uri");
        if (!TextUtils.isEmpty(bookUri))
        {
            return Uri.parse(bookUri);
        }
        else
        {
            return null;
        }
    }

    public Double getProgress()
    {
        return getDouble("progress");
    }

    /**
     * Picks the text by status codes 1, 2, 4, 8 and 16; for 4 and 16 a reason-specific suffix is
     * appended, and reason 1003 appends the raw details string instead of a resource. The switches
     * unbox status and reason, so neither may be null when its switch runs.
     */
    public String getLocalizedMessage(final Context context)
    {
        String result = null;
        switch (getStatus())
        {
            case 1:
                result = context.getString(R.string.fulfillment_item_added);
                break;
            case 2:
                result = context.getString(R.string.fulfillment_start_processing_item);
                break;
            case 4:
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.fulfillment_paused));
                switch (getReason())
                {
                    case 2:
                        sb.append(context.getString(R.string.reason_waitng_for_network));
                        break;
                    case 1005:
                        sb.append(context.getString(R.string.reason_waitng_for_account));
                        break;
                    default:
                        sb.append(context.getString(R.string.reason_unknown));
                        break;
                }
                result = sb.toString();
                break;
            case 8:
                result = context.getString(R.string.fulfillment_successfull);

                break;
            case 16:
                sb = new StringBuilder();
                sb.append(context.getString(R.string.fulfillment_error));
                switch (getReason())
                {
                    case 1002:
                    case 1004:
                        sb.append(context.getString(R.string.reason_data_error));
                        break;
                    case 1003:
                        sb.append(getDetails());
                        break;
                    default:
                        sb.append(context.getString(R.string.reason_unknown));
                        break;
                }
                result = sb.toString();
                break;
        }

        // Every "?" in the text becomes the title, or the uri's path when the title is empty; e.g.
        // a text "Added ?" with title "Dune" becomes "Added Dune".
        result = result.replace("?", TextUtils.isEmpty(getTitle()) ? getUri().getPath() : getTitle());

        return result;
    }
}
