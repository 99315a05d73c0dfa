// Stands in for Realm Java's realm file: a store opens with the rows of the file that exists at its
// configuration's path (as the app ships a realm in its assets and copies it there). The stand-in's
// realm file is plain UTF-8 text, one block per row:
//   [app.model.Package]      a row of this model class follows
//   title = Cedar Hollow     one field of the row: a number or boolean as Java writes it, text as
//                            it stands, a Date as milliseconds since 1970, a byte[] as its UTF-8 text
// Blank lines and lines that start with # are skipped; a field the block leaves out keeps the
// model's default. The file holds no links or lists, and the stand-in writes none back.
package io.realm;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

final class RealmFile {
    private RealmFile() {
    }

    /** Adds the rows of the file at path to the store; a path with no file adds none. */
    static void read(String path, RealmStore store) {
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        try {
            RealmObject row = null;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#")) {
                    continue;
                }
                if (text.startsWith("[") && text.endsWith("]")) {
                    load(store, row);
                    row = (RealmObject) RealmFields.of(Class.forName(text.substring(1, text.length() - 1))).newInstance();
                    continue;
                }
                int eq = text.indexOf('=');
                RealmFields info = RealmFields.of(row.getClass());
                Field f = info.byName.get(text.substring(0, eq).trim());
                RealmFields.set(f, row, value(f.getType(), text.substring(eq + 1).trim()));
            }
            load(store, row);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the realm file " + path, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("The realm file " + path + " names a class the app has not", e);
        }
    }

    private static void load(RealmStore store, RealmObject row) {
        if (row != null) {
            store.load(row);
        }
    }

    private static Object value(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        if (type == Date.class) {
            return new Date(Long.parseLong(text));
        }
        if (type == byte[].class) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
        return text;
    }
}
