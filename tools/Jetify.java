// Build step: rewrites the AARs built on the old Android support library to androidx in place
// (Google's jetifier-processor), so that their classes and resources sit beside androidx.
// usage: java -cp <jetifier class path> tools/Jetify.java AAR...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

/**
 * Jetifies each AAR named on the command line, replacing the original file with the converted
 * copy.
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        // Built once from the default config and reused for every AAR.
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (String path : args) {
            File aar = new File(path);
            // Temporary sibling output, e.g. lib.aar becomes lib.aar.jetified.aar, so the input is
            // not overwritten while it is read.
            File out = new File(path + ".jetified.aar");
            processor.transform2(Set.of(new FileMapping(aar, out)), true, false);
            // Without REPLACE_EXISTING the move would fail, since the original AAR still exists.
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
