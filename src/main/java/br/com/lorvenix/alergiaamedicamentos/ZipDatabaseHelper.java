package br.com.lorvenix.alergiaamedicamentos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.orm.util.ManifestHelper;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Installs the bundled medicine database, assets/databases/DATABASE.zip, on first use. It has the
 * name and version of Sugar's DATABASE and VERSION meta-data, so Sugar then reads its tables there.
 */
public class ZipDatabaseHelper extends SQLiteAssetHelper {

    public ZipDatabaseHelper(Context context) {
        super(context, ManifestHelper.getDatabaseName(context), null, ManifestHelper.getDatabaseVersion(context));
    }

    public SQLiteDatabase getDatabase() {
        return getReadableDatabase();
    }
}
