package speedtest.apptest.master.data

import android.content.Context
import org.json.JSONObject
import speedtest.apptest.master.model.AppInfo

/**
 * The apps that can be rated (asset apps.json), the user's choice of them (shared preferences),
 * and the resources looked up by name for them.
 */
object AppConfig {
    private const val PREFS = "app_config"
    private const val KEY_APPS = "selected_apps"
    private const val SEPARATOR = ","

    /** Every app of apps.json, keyed by name, in file order. */
    fun loadAppConfig(context: Context): HashMap<String, AppInfo> {
        val text = context.assets.open("apps.json").bufferedReader().use { it.readText() }
        val json = JSONObject(text)
        val apps = LinkedHashMap<String, AppInfo>()
        for (name in json.keys()) {
            val tiers = json.getJSONObject(name)
            val ratings = LinkedHashMap<String, AppInfo.Rating>()
            for (level in tiers.keys()) {
                val t = tiers.getJSONObject(level)
                ratings[level] = AppInfo.Rating(t.getInt("ping"), t.getInt("download"), t.getInt("upload"))
            }
            apps[name] = AppInfo(name, ratings)
        }
        return apps
    }

    /** The chosen apps in the order they were chosen; the first four of apps.json until a choice is saved. */
    fun getAppList(context: Context): List<String> {
        val saved = prefs(context).getString(KEY_APPS, null) ?: return loadAppConfig(context).keys.take(4)
        return if (saved.isEmpty()) emptyList() else saved.split(SEPARATOR)
    }

    fun setAppList(context: Context, list: List<String>) {
        prefs(context).edit().putString(KEY_APPS, list.joinToString(SEPARATOR)).apply()
    }

    fun getIdResId(name: String, context: Context): Int = resId(name, "id", context)

    fun getAppIconResId(name: String, context: Context): Int =
        resId(name.lowercase().replace(' ', '_'), "mipmap", context)

    fun getCircleShapeResId(level: String, context: Context): Int = resId("circle_$level", "drawable", context)

    fun getButtonResId(level: String, context: Context): Int = resId("button_$level", "drawable", context)

    /** "very_good" gives "Very Good", "google maps" gives "Google Maps". */
    fun capitalize(s: String): String =
        s.replace('_', ' ').split(' ').joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }

    private fun resId(name: String, type: String, context: Context): Int =
        context.resources.getIdentifier(name, type, context.packageName)

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
