parcelable android.accounts.Account;
parcelable android.content.SyncResult;
parcelable android.graphics.Bitmap;
parcelable android.os.Bundle;
