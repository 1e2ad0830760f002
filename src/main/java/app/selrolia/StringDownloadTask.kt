/*
 * Downloads a language's strings XML, keeps a copy at root/string/<language>/strings.xml and loads
 * its entries into the shared StringCache. run compares the response's last-modified header with
 * the value saved in SharedPreferences. Only when they differ does it record the new value and
 * copy the body to the file. It then parses the file whether or not it was rewritten, so a stored
 * copy still fills the cache when nothing changed or the request failed.
 */
package app.selrolia

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import common.StorageUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.SAXParserFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.xml.sax.SAXException

class StringDownloadTask(
    mContext: Context?,
    mDownloadPath: String?,
    mLanguage: String
) : Runnable {
    private val downloadPath
            : String? = mDownloadPath
    private val context: Context? = mContext
    private val language: String = mLanguage

    override fun run() {
        if (downloadPath != null){
            val okHttpClient = OkHttpClient.Builder().build()
            val build = Request.Builder().url(StorageUtils.resolveUrl(downloadPath)).build()
            val out = getStringFile()
            var inputStream: InputStream? = null
            var response: Response? = null
            try {
                response = okHttpClient.newCall(build).execute()
                val eTag = response.header("last-modified", null)
                // For the language "en", the key is "enversion".
                val key = language+"version"
                var savedETag: String? = null;
                var sharedPreferences: SharedPreferences? = null;
                // Without a context both stay null, so any non-null header counts as new and
                // nothing is recorded.
                context?.let {
                    sharedPreferences = it.getSharedPreferences(it.packageName, Context.MODE_PRIVATE);
                    savedETag = sharedPreferences?.getString(key,null)
                }
                // Download again only when the server's last-modified value changed
                if (eTag != null && eTag!=savedETag){
                    sharedPreferences?.edit()?.putString(key,eTag)?.apply()
                    inputStream = response.body?.byteStream()
                    // The file was created by getStringFile, and FileOutputStream truncates it
                    // before the copy starts.
                    if (inputStream != null && out != null && out!!.exists()){
                        FileOutputStream(out).use { fileOutputStream ->
                            val bArr = ByteArray(1024)
                            // Copies the body in 1024-byte chunks until read returns -1 at its
                            // end.
                            while (true) {
                                val read: Int = inputStream!!.read(bArr)
                                if (read == -1) {
                                    break
                                }
                                fileOutputStream.write(bArr, 0, read)
                            }
                        }
                    }
                }
            }catch (e:Exception){
                Log.e("DownLoadSelroliaStringRunB", "" + e.message)
            }
            // The file stream replaces the body stream here, so a freshly written file is parsed
            // from disk. A downloaded body is parsed directly only when no file is available.
            if (out != null && out.exists()){
                try {
                    inputStream = FileInputStream(out)
                }catch (e:Exception){
                    Log.e("DownLoadSelroliaStringRunB", "" + e.message)
                }
            }
            if (inputStream != null) {
                parseStream(inputStream)
            }
            // Closed only after parsing, because the parsed stream may still be the response body.
            response?.close()
        }
    }

    private fun getStringFile():File? {
        val rootDir = context?.let { StorageUtils.getRootPath(it) }
        if (rootDir != null) {
            val stringDir = File("$rootDir${File.separator}string${File.separator}")
            if (!stringDir.exists()) {
                // mkdir makes one level at a time, so the string folder is made before the
                // language folder inside it.
                stringDir.mkdir()
            }
            val languageDir = File(stringDir,"${File.separator}${language}")
            if (!languageDir.exists()) {
                languageDir.mkdir()
            }
            val stringFile = File(languageDir,"${File.separator}strings.xml")
            if (!stringFile.exists()) {
                try {
                    // On failure the path is still returned, and run checks exists() before using
                    // it.
                    stringFile.createNewFile()
                } catch (e: IOException) {
                    Log.e("DownLoadSelroliaStringRunB", "" + e.message)
                }
            }
            return stringFile
        }
        return null;
    }

    private fun parseStream(inputStream: InputStream?) {
        try {
            try {


                inputStream?.let {
                    val factory = SAXParserFactory.newInstance()
                    // The handler reads element names from localName, which only a namespace-aware
                    // parser fills in.
                    factory.isNamespaceAware = true
                    val parser = factory.newSAXParser()
                    parser.parse(
                        it,
                        StringCache.getOrCreate(
                            context
                        )?.let { cache -> SelroliaXmlHandler(cache) }
                    )
                }

            } catch (e1: IOException) {
                Log.e("DownLoadSelroliaStringRunB", "IOException   " + e1.message)
            } catch (e2: ParserConfigurationException) {
                Log.e("DownLoadSelroliaStringRunB", "ParserConfigurationException  " + e2.message)

            } catch (e3: SAXException) {
                Log.e("DownLoadSelroliaStringRunB", "SAXException  " + e3.message)
            }
        } finally {
            // The stream is closed here whether parsing succeeded or threw.
            if (null != inputStream) {
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    Log.e("DownLoadSelroliaStringRunB", "" + e.message)
                }

            }
        }
    }

    companion object


}
