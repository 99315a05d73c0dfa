/*
 * Uploads saved error reports. Files in the e_2.c() directory named error_log_ plus digits and
 * .json are wrapped as ErrorReport, and invalid ones are dropped. The rest are sorted by
 * compareOrder, and at most 1000 are posted under "error_reports" through e_2.l. A response with
 * no b() and "success" true marks the valid reports as sent.
 */
package app.errorreport

import g2.l_2
import g2.m_2
import g2.p_2
import org.json.JSONArray
import org.json.JSONException
import v2.a0_2
import x2.e_2
import java.io.File
import java.io.FilenameFilter

object ErrorReporter {
    @JvmStatic
    fun uploadIfEnabled() {
        if (l_2.j()) {
            uploadReports()
        }
    }

    @JvmStatic
    fun listReportFiles(): Array<File> {
        // With no directory there is nothing to list, so an empty array is returned.
        val directory = e_2.c() ?: return emptyArray()
        return directory.listFiles(ErrorLogFilter)
    }

    @JvmStatic
    fun writeReport(stackTrace: String) {
        // Failures while saving are swallowed, so callers never see an exception.
        try {
            ErrorReport(stackTrace).save()
        } catch (ignore: Exception) {
        }
    }

    @JvmStatic
    fun uploadReports() {
        // When a0_2.T() is true the upload is skipped entirely.
        if (a0_2.T()) {
            return
        }
        val valid = listReportFiles()
            .map { ErrorReport(it) }
            .filter { it.isValid }
            .sortedWith(ReportOrder)
        // At most 1000 reports are sent per upload.
        val payload = JSONArray()
        for (i in valid.indices) {
            if (i >= 1000) {
                break
            }
            payload.put(valid[i])
        }

        e_2.l("error_reports", payload, object : m_2.b_2 {
            override fun b(res: p_2) {
                try {
                    if (res.b() == null && res.d()?.getBoolean("success") == true) {
                        for (report in valid) {
                            report.markSent()
                        }
                    }
                } catch (ignore: JSONException) {
                }
            }
        })
    }


    private object ReportOrder : Comparator<ErrorReport> {
        override fun compare(r1: ErrorReport, r2: ErrorReport) = r1.compareOrder(r2)
    }

    private object ErrorLogFilter : FilenameFilter {
        override fun accept(dir: File?, filename: String): Boolean {
            return filename.matches(String.format("^%s[0-9]+.json\$", "error_log_").toRegex())
        }
    }
}
