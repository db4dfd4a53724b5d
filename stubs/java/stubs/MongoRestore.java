// Stand-in for MongoDB's 'mongorestore' tool, which cannot be had here. It restores a dump folder
// (one subfolder per database holding <collection>.bson or <collection>.bson.gz files) into the
// server at --uri through the Java driver. Options: --uri=<uri>, --drop (drop each collection
// before restoring it), --nsInclude=<db.coll> (restore only that namespace; repeatable),
// --nsFrom=<db.coll> --nsTo=<db.coll> (rename, given in pairs; '*' stands for the collection name),
// --gzip (accepted; .gz files are read either way), then the folder.
// Prints one line per collection and "<n> document(s) restored successfully." like the real tool.
package stubs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.bson.BsonBinaryReader;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

public final class MongoRestore {

    private MongoRestore() {
    }

    public static void main(String[] args) throws IOException {
        String uri = "mongodb://127.0.0.1:27017";
        boolean drop = false;
        List<String> nsFrom = new ArrayList<>();
        List<String> nsTo = new ArrayList<>();
        List<String> nsInclude = new ArrayList<>();
        String folder = "dump";
        for (String arg : args) {
            // Unlisted or misspelled options are silently skipped, whereas mongorestore rejects
            // them; --gzip changes nothing here.
            if (arg.startsWith("--uri=")) uri = arg.substring(6);
            else if (arg.equals("--drop")) drop = true;
            else if (arg.startsWith("--nsFrom=")) nsFrom.add(arg.substring(9));
            else if (arg.startsWith("--nsTo=")) nsTo.add(arg.substring(7));
            else if (arg.startsWith("--nsInclude=")) nsInclude.add(arg.substring(12));
            else if (arg.equals("--gzip")) continue;
            else if (!arg.startsWith("--")) folder = arg;
        }
        Map<String, String> renames = new LinkedHashMap<>();
        for (int i = 0; i < Math.min(nsFrom.size(), nsTo.size()); i++)
            renames.put(nsFrom.get(i), nsTo.get(i));

        long total = 0;
        int failures = 0;
        try (MongoClient client = MongoClients.create(uri)) {
            File[] databases = new File(folder).listFiles(File::isDirectory);
            if (databases == null) {
                System.err.println("Failed: " + folder + " is not a dump folder");
                System.exit(1);
            }
            for (File db : databases) {
                // metadata.json files are ignored, so indexes and collection options are not
                // restored the way mongorestore restores them.
                File[] files = db.listFiles((d, n) -> n.endsWith(".bson") || n.endsWith(".bson.gz"));
                for (File file : files == null ? new File[0] : files) {
                    String collection = file.getName().replaceAll("\\.bson(\\.gz)?$", "");
                    // Only an exact namespace matches, while mongorestore's --nsInclude also
                    // accepts '*' wildcards.
                    if (!nsInclude.isEmpty() && !nsInclude.contains(db.getName() + "." + collection)) continue;
                    String target = rename(renames, db.getName() + "." + collection);
                    int dot = target.indexOf('.');
                    try {
                        MongoCollection<Document> coll = client.getDatabase(target.substring(0, dot)).getCollection(target.substring(dot + 1));
                        if (drop) coll.drop();
                        List<Document> docs = read(file);
                        if (!docs.isEmpty()) coll.insertMany(docs);
                        total += docs.size();
                        System.out.println("finished restoring " + target + " (" + docs.size() + " documents, 0 failures)");
                    } catch (RuntimeException e) {
                        failures++;
                        System.out.println("Failed: " + target + ": " + e.getMessage());
                    }
                }
            }
        }
        System.out.println(total + " document(s) restored successfully. " + failures + " document(s) failed to restore.");
        System.exit(failures == 0 ? 0 : 1);
    }

    private static String rename(Map<String, String> renames, String ns) {
        for (Map.Entry<String, String> e : renames.entrySet()) {
            String from = e.getKey();
            if (from.equals(ns)) return e.getValue();
            if (from.endsWith(".*") && ns.startsWith(from.substring(0, from.length() - 1)))
                return e.getValue().replace("*", ns.substring(from.length() - 1));
        }
        return ns;
    }

    /** The documents of a .bson file: each is a little-endian length followed by the rest. */
    private static List<Document> read(File file) throws IOException {
        List<Document> docs = new ArrayList<>();
        InputStream raw = new BufferedInputStream(new FileInputStream(file));
        try (DataInputStream in = new DataInputStream(file.getName().endsWith(".gz") ? new GZIPInputStream(raw) : raw)) {
            DocumentCodec codec = new DocumentCodec();
            while (true) {
                byte[] lengthBytes = new byte[4];
                try {
                    in.readFully(lengthBytes);
                } catch (EOFException end) {
                    break;
                }
                int length = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] bytes = new byte[length];
                System.arraycopy(lengthBytes, 0, bytes, 0, 4);
                in.readFully(bytes, 4, length - 4);
                try (BsonBinaryReader reader = new BsonBinaryReader(ByteBuffer.wrap(bytes))) {
                    docs.add(codec.decode(reader, DecoderContext.builder().build()));
                }
            }
        }
        return docs;
    }
}
