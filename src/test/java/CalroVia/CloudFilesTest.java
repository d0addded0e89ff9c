package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class CloudFilesTest {

    @Test
    void transferListenersHandTheirEventsOn() {
        List<String> out = new ArrayList<>();
        DelegateContext context = (name, flag, size, text, info) -> out.add(name + "|" + flag + "|" + size + "|" + text + "|" + info);

        FileTransferListener files = new FileTransferListener(context);
        TransferSession session = new TransferSession();
        files.setSession(session);
        session.getFiles().add("one.txt");
        session.settings.put("NormalizedFileName[0]", "one_1.txt");
        files.onFileComplete("ftp://h/one.txt", "one.txt", "text/plain", "", 1, "", "RETR", "UTF-8", 42, false);
        assertEquals(true, files.hasListener());
        session.aborted = true;
        files.onFileComplete("ftp://h/two.txt", "two.txt", "text/plain", "", 1, "", "RETR", "UTF-8", 7, false);
        assertEquals(false, files.hasListener());

        EventForwarder events = new EventForwarder(context);
        assertEquals(false, events.hasListener());
        events.setListener(() -> false);
        assertEquals(true, events.hasListener());
        events.onEvent("src", "col", "t", 1, "msg", 5, 0, "", "", false);
        events.onEvent("src", "col2", "t", 2, "msg2", 6, 0, "", "", false);

        assertEquals(List.of("one.txt|true|42|UTF-8|one_1.txt", "col|true|5|msg|", "col2|false|6|msg2|"), out);
    }

    @Test
    void serviceNowProviderForwardsEachEventToItsListenerAndKeepsItsSettings() {
        List<String> out = new ArrayList<>();
        TransferListener listener = new TransferListener() {
            public void notifyStatus(String action, String folder, String file, String message) { out.add("status " + action + folder + file + message); }
            public void notifyChanged(int event, int kind, boolean[] cancel) { cancel[0] = true; out.add("changed " + event + kind); }
            public void notifyCreated(String mimeType, String fileName) { out.add("created " + mimeType + fileName); }
            public void notifyTransfer(String kind, String localFolder, String folder, long bytes, String file, String md5Hash,
                    String crc32, String localFile, String address, boolean from, boolean to) { out.add("transfer " + file + bytes + md5Hash + to); }
            public void notifyError(int id, String key, String error, long at, String message, String report, String kind) { out.add("error " + id + error); }
            public void notifyRenamed(String oldName, String newName) { out.add("renamed " + oldName + newName); }
        };
        ServiceNowProvider provider = new ServiceNowProvider(listener, null);
        boolean[] cancel = new boolean[1];
        provider.notifyStatus("get", "f/", "a.txt", "ok");
        provider.notifyChanged(3, 1, cancel);
        provider.notifyCreated("text/plain", "a.txt");
        provider.notifyTransfer("down", "/tmp", "f/", 12, "a.txt", "md5", "crc", "/tmp/a.txt", "", true, false);
        provider.notifyError(404, "k", "missing", 0, "m", "r", "x");
        provider.notifyRenamed("a.txt", "b.txt");
        assertEquals(List.of("status getf/a.txtok", "changed 31", "created text/plaina.txt", "transfer a.txt12md5false",
                "error 404missing", "renamed a.txtb.txt"), out);
        assertEquals(true, cancel[0]);
        new ServiceNowProvider("no listener", null).notifyRenamed("a", "b");

        provider.resolveProperty(new ConfigProperties("googleprojectid=proj-1"));
        provider.resolveProperty(new ConfigProperties("OAuthAuthorization=Bearer t"));
        provider.resolveProperty(new ConfigProperties("Timeout=30"));
        assertEquals("proj-1|Bearer t|30|proj-1|",
                provider.resolveProperty(new ConfigProperties("GoogleProjectId")) + "|" + provider.getOAuthAuthorization() + "|"
                + provider.resolveProperty(new ConfigProperties("timeout")) + "|" + provider.getGoogleProjectId() + "|"
                + provider.resolveProperty(new ConfigProperties("Other")));
    }

    /** A GoogleStorageFileSystem whose requests are recorded and answered from a list of responses. */
    private static GoogleStorageFileSystem googleStorage(List<String> requests, String... responses) {
        ServiceNowProvider provider = new ServiceNowProvider(null, null);
        provider.setGoogleProjectId("proj-1");
        provider.setOAuthAuthorization("Bearer t");
        return new GoogleStorageFileSystem(null, provider, null) {
            @Override
            protected String send(HttpRequest request) throws ServiceException {
                requests.add(request.getMethod() + " " + request.getUrl() + (request.getBody() == null ? "" : " " + request.getBody())
                        + " " + request.getAuthorization());
                String response = responses[Math.min(requests.size(), responses.length) - 1];
                if (response.startsWith("404")) {
                    throw new ServiceException(null, "HTTP 404 from " + request.getUrl());
                }
                return response;
            }
        };
    }

    private static String paths(java.util.Vector files) {
        StringBuilder b = new StringBuilder();
        for (Object file : files) {
            b.append(((FileInfo) file).getPath()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    void googleStorageListsABucketPageByPageIntoFileEntries() {
        List<String> requests = new ArrayList<>();
        GoogleStorageFileSystem gcs = googleStorage(requests,
                "{\"kind\":\"storage#objects\",\"prefixes\":[\"docs/a/\"],\"items\":[{\"name\":\"docs/b.txt\",\"size\":\"3\"}],\"nextPageToken\":\"p2\"}",
                "{\"kind\":\"storage#objects\",\"items\":[{\"name\":\"docs/c d.txt\"}]}",
                "{\"kind\":\"storage#objects\",\"items\":[{\"name\":\"docs/b.txt\"},{\"name\":\"e.txt\"}]}");
        gcs.listDirectory("/my-bucket/docs", false);
        assertEquals("docs/a/ docs/b.txt docs/c d.txt", paths(gcs.getFiles()));
        gcs.listDirectory("my-bucket", true);
        assertEquals("docs/b.txt e.txt", paths(gcs.getFiles()));
        assertEquals(List.of(
                "GET https://storage.googleapis.com/storage/v1/b/my-bucket/o?delimiter=%2F&prefix=docs%2F Bearer t",
                "GET https://storage.googleapis.com/storage/v1/b/my-bucket/o?delimiter=%2F&pageToken=p2&prefix=docs%2F Bearer t",
                "GET https://storage.googleapis.com/storage/v1/b/my-bucket/o Bearer t"), sorted(requests));
    }

    /** The request lines with the query parameters in name order (UrlBuilder keeps them in a Hashtable). */
    private static List<String> sorted(List<String> requests) {
        List<String> out = new ArrayList<>();
        for (String request : requests) {
            String[] parts = request.split(" ", 3);
            int q = parts[1].indexOf('?');
            if (q > 0) {
                String[] params = parts[1].substring(q + 1).split("&");
                java.util.Arrays.sort(params);
                parts[1] = parts[1].substring(0, q + 1) + String.join("&", params);
            }
            out.add(String.join(" ", parts));
        }
        return out;
    }

    @Test
    void googleStorageCreatesAndDeletesBucketsAndObjects() {
        List<String> requests = new ArrayList<>();
        GoogleStorageFileSystem gcs = googleStorage(requests, "{}");
        gcs.makeDirectory("new-bucket");
        gcs.makeDirectory("new-bucket/a folder");
        gcs.deleteFile("new-bucket/a folder/x.txt");
        gcs.deleteFolder("new-bucket/a folder");
        gcs.deleteAll("new-bucket/a folder");
        gcs.moveFile("new-bucket/x.txt", "other/y.txt");
        assertEquals(List.of(
                "POST https://storage.googleapis.com/storage/v1/b?project=proj-1 {\"name\":\"new-bucket\"} Bearer t",
                "POST https://storage.googleapis.com/upload/storage/v1/b/new-bucket/o?uploadType=media&name=a%20folder%2F  Bearer t",
                "DELETE https://storage.googleapis.com/storage/v1/b/new-bucket/o/a%20folder%2Fx.txt Bearer t",
                "DELETE https://storage.googleapis.com/storage/v1/b/new-bucket/o/a%20folder%2F Bearer t",
                "DELETE https://storage.googleapis.com/storage/v1/b/new-bucket/o/a%20folder%2F Bearer t",
                "POST https://storage.googleapis.com/storage/v1/b/new-bucket/o/x.txt/copyTo/b/other/o/y.txt  Bearer t",
                "DELETE https://storage.googleapis.com/storage/v1/b/new-bucket/o/x.txt Bearer t"), requests);

        List<String> emptied = new ArrayList<>();
        gcs = googleStorage(emptied, "{\"items\":[{\"name\":\"a.txt\"},{\"name\":\"b/\"}]}", "{}");
        gcs.deleteAll("/old-bucket");
        assertEquals(List.of(
                "GET https://storage.googleapis.com/storage/v1/b/old-bucket/o Bearer t",
                "DELETE https://storage.googleapis.com/storage/v1/b/old-bucket/o/a.txt Bearer t",
                "DELETE https://storage.googleapis.com/storage/v1/b/old-bucket/o/b%2F Bearer t",
                "DELETE https://storage.googleapis.com/storage/v1/b/old-bucket Bearer t"), emptied);

        assertEquals(true, googleStorage(new ArrayList<>(), "{\"name\":\"b\"}").open("b/x.txt"));
        assertEquals(false, googleStorage(new ArrayList<>(), "404").open("b"));
        assertThrows(CodecException.class, () -> googleStorage(new ArrayList<>(), "{}").deleteFile("/"));
        assertThrows(CodecException.class, () -> googleStorage(new ArrayList<>(), "{}").createFile("b/x", false));
    }

    @Test
    void hadoopFileStoreStoresAValueInItsFileAndReadsItBack() {
        List<String> requests = new ArrayList<>();
        HadoopFileStore store = new HadoopFileStore("http://127.0.0.1:9870", null, null) {
            @Override
            protected String send(HttpRequest request) {
                requests.add(request.getMethod() + " " + request.getUrl() + (request.getBody() == null ? "" : " " + request.getBody()));
                return "{\"Location\":\"http://127.0.0.1:9864/webhdfs/v1/data/v.json?op=CREATE&namenoderpcaddress=nn:8020\"}";
            }
        };
        store.setOwner("hdfs");
        store.setName("/data/v.json");
        store.setValue("{\"rows\":[{\"id\":\"1\"},{\"id\":\"2\"}]}");
        JsonReader value = (JsonReader) store.getValues().get(0);
        value.select("$['rows'][1]['id']");
        assertEquals("2", value.getValue());
        assertThrows(CodecException.class, () -> store.setValue("{\"rows\":"));
        assertEquals(1, store.getValues().size());
        assertEquals(false, store.isValid("[1,"));
        assertEquals(true, store.isValid("[1]"));
        store.copyFile("/data/v.json", "w.json");
        store.deleteFile("/data/w.json");
        assertEquals(List.of(
                "PUT http://127.0.0.1:9870/webhdfs/v1/data/v.json?op=CREATE&user.name=hdfs&overwrite=true&noredirect=true",
                "PUT http://127.0.0.1:9864/webhdfs/v1/data/v.json?op=CREATE&namenoderpcaddress=nn:8020 {\"rows\":[{\"id\":\"1\"},{\"id\":\"2\"}]}",
                "PUT http://127.0.0.1:9870/webhdfs/v1/data/v.json?op=RENAME&user.name=hdfs&destination=%2Fdata%2Fw.json",
                "DELETE http://127.0.0.1:9870/webhdfs/v1/data/w.json?op=DELETE&user.name=hdfs"), requests);

        assertEquals(java.time.Instant.ofEpochMilli(1234567890123L).toString(), store.formatTimestamp(1234567890123L));
        assertEquals("1970-01-01T00:00:00.000Z", store.formatTimestamp(0));
    }

    /**
     * A ZipFolderTree whose B2 calls are recorded (operation and body) and answered by operation:
     * each answer in turn, the last one again.
     */
    private static ZipFolderTree folderTree(List<String> calls, java.util.Map<String, List<String>> answers) {
        ServiceNowProvider provider = new ServiceNowProvider(null, null);
        provider.setOAuthAuthorization("Basic a2V5OnNlY3JldA==");
        java.util.Map<String, Integer> turns = new java.util.HashMap<>();
        return new ZipFolderTree(provider, null) {
            @Override
            protected String send(HttpRequest request) {
                String operation = request.getUrl().substring(request.getUrl().lastIndexOf('/') + 1);
                calls.add(operation + " " + request.getAuthorization() + (request.getBody() == null ? "" : " " + request.getBody()));
                List<String> answer = answers.get(operation);
                int turn = turns.merge(operation, 1, Integer::sum) - 1;
                return answer == null ? "{}" : answer.get(Math.min(turn, answer.size() - 1));
            }
        };
    }

    private static String entries(java.util.Vector objects) {
        StringBuilder b = new StringBuilder();
        for (Object o : objects) {
            ObjectEntry entry = (ObjectEntry) o;
            b.append(entry.getName()).append(':').append(entry.getStatus()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    void zipFolderTreeListsABucketAsFoldersAndFilesPageByPage() {
        List<String> calls = new ArrayList<>();
        ZipFolderTree tree = folderTree(calls, java.util.Map.of(
                "b2_authorize_account", List.of("{\"accountId\":\"acc\",\"apiUrl\":\"https://api001.backblazeb2.com\",\"authorizationToken\":\"tok\"}"),
                "b2_list_buckets", List.of("{\"buckets\":[{\"bucketName\":\"docs\",\"bucketId\":\"b2\"},{\"bucketName\":\"photos\",\"bucketId\":\"b1\"}]}"),
                "b2_list_file_names", List.of(
                        "{\"files\":[{\"fileName\":\"a/\",\"fileId\":null,\"action\":\"folder\"}],\"nextFileName\":\"e.txt\"}",
                        "{\"files\":[{\"fileName\":\"e.txt\",\"fileId\":\"f3\",\"action\":\"upload\"}],\"nextFileName\":null}",
                        "{\"files\":[{\"fileName\":\"a/b.txt\",\"fileId\":\"f1\",\"action\":\"upload\"}],\"nextFileName\":\"a/c/d.txt\"}",
                        "{\"files\":[{\"fileName\":\"a/c/d.txt\",\"fileId\":\"f2\",\"action\":\"upload\"}],\"nextFileName\":null}",
                        "{\"files\":[{\"fileName\":\"a/b.txt\",\"fileId\":\"f1\",\"action\":\"upload\"}],\"nextFileName\":\"a/c/d.txt\"}",
                        "{\"files\":[{\"fileName\":\"a/c/d.txt\",\"fileId\":\"f2\",\"action\":\"upload\"}],\"nextFileName\":null}")));
        tree.listDirectory("/photos/", false);
        assertEquals("a/:folder e.txt:upload", entries(tree.getListedObjects()));
        tree.listDirectory("photos/a", true);
        assertEquals("a/b.txt:upload a/c/d.txt:upload", entries(tree.getListedObjects()));
        tree.copyFile("photos/a/c/d.txt", "docs/d.txt");
        assertEquals(List.of(
                "b2_authorize_account Basic a2V5OnNlY3JldA==",
                "b2_list_buckets tok {\"accountId\":\"acc\"}",
                "b2_list_file_names tok {\"bucketId\":\"b1\",\"delimiter\":\"/\"}",
                "b2_list_file_names tok {\"bucketId\":\"b1\",\"startFileName\":\"e.txt\",\"delimiter\":\"/\"}",
                "b2_list_file_names tok {\"bucketId\":\"b1\",\"prefix\":\"a/\"}",
                "b2_list_file_names tok {\"bucketId\":\"b1\",\"startFileName\":\"a/c/d.txt\",\"prefix\":\"a/\"}",
                "b2_list_file_names tok {\"bucketId\":\"b1\"}",
                "b2_list_file_names tok {\"bucketId\":\"b1\",\"startFileName\":\"a/c/d.txt\"}",
                "b2_copy_file tok {\"sourceFileId\":\"f2\",\"destinationBucketId\":\"b2\",\"fileName\":\"d.txt\"}"), calls);
        assertThrows(CodecException.class, () -> tree.listDirectory("albums/x", false));
        assertEquals("2009-02-13T23:31:30.123Z|", tree.formatTimestamp(1234567890123L) + "|" + tree.formatTimestamp(0));
    }

    @Test
    void zipFolderTreeEmptiesABucketBeforeDeletingIt() {
        List<String> calls = new ArrayList<>();
        ZipFolderTree tree = folderTree(calls, java.util.Map.of(
                "b2_authorize_account", List.of("{\"accountId\":\"acc\",\"apiUrl\":\"https://api001.backblazeb2.com\",\"authorizationToken\":\"tok\"}"),
                "b2_list_buckets", List.of("{\"buckets\":[{\"bucketName\":\"photos\",\"bucketId\":\"b1\"}]}", "{\"buckets\":[]}"),
                "b2_list_file_versions", List.of(
                        "{\"files\":[{\"fileName\":\"a/b.txt\",\"fileId\":\"f1\",\"action\":\"upload\"},"
                                + "{\"fileName\":\"big.iso\",\"fileId\":\"f9\",\"action\":\"start\"}],\"nextFileName\":\"e.txt\",\"nextFileId\":\"f3\"}",
                        "{\"files\":[{\"fileName\":\"e.txt\",\"fileId\":\"f3\",\"action\":\"upload\"}],\"nextFileName\":null,\"nextFileId\":null}")));
        tree.removeDirectory("photos");
        assertEquals(List.of(
                "b2_list_file_versions tok {\"bucketId\":\"b1\"}",
                "b2_list_file_versions tok {\"bucketId\":\"b1\",\"startFileName\":\"e.txt\",\"startFileId\":\"f3\"}",
                "b2_delete_file_version tok {\"fileName\":\"e.txt\",\"fileId\":\"f3\"}",
                "b2_cancel_large_file tok {\"fileId\":\"f9\"}",
                "b2_delete_file_version tok {\"fileName\":\"a/b.txt\",\"fileId\":\"f1\"}",
                "b2_delete_bucket tok {\"accountId\":\"acc\",\"bucketId\":\"b1\"}"), calls.subList(2, 8));
        assertEquals(false, tree.exists("photos"));
        assertEquals("b2_list_buckets", calls.get(calls.size() - 1).split(" ")[0]);
    }
}
