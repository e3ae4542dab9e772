package app.provider

import android.content.Context
import android.database.Cursor
import android.telephony.CellInfo
import android.telephony.TelephonyManager
import com.google.inject.ImplementedBy
import net.quaritor.securecontentlibrary.InfoCursorProvider

/**
 * The device information provider's cell info: the device's cells as key/value rows of the device
 * info columns, the key the cell's type ([typeOf]), the value the cell's details. The query's
 * selection names the method.
 */
@ImplementedBy(CellInfoContentProviderHelper::class)
abstract class CellInfoProvider(private val context: Context) : InfoCursorProvider() {

    protected fun telephonyManager(): TelephonyManager? =
        context.getSystemService(TelephonyManager::class.java)

    protected open fun typeOf(cellInfo: CellInfo): String? = null

    open fun query(method: String?, args: Array<String>?): Cursor? = telephonyManager()?.allCellInfo?.toCursor()

    protected fun List<CellInfo>.toCursor(): Cursor {
        val cursor = newDeviceInfoCursor()
        for (cellInfo in this) {
            addKeyValueRow(cursor, typeOf(cellInfo), cellInfo.toString())
        }
        return cursor
    }

    override fun queryCursor(selection: String?, selectionArgs: Array<String>?): Cursor? = query(selection, selectionArgs)
}
