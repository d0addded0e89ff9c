package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitiesTest {

    static class Probe {
    }

    @Test
    void childFirstClassLoaderTakesItsOwnCopyBeforeTheParents(@TempDir Path dir) throws Exception {
        String file = Probe.class.getName().replace('.', '/') + ".class";
        Files.createDirectories(dir.resolve(file).getParent());
        try (InputStream in = Probe.class.getClassLoader().getResourceAsStream(file)) {
            Files.copy(in, dir.resolve(file));
        }
        URL[] urls = { dir.toUri().toURL() };
        ClassLoader parent = Probe.class.getClassLoader();
        try (ChildFirstClassLoader child = new ChildFirstClassLoader(urls, parent); URLClassLoader parentFirst = new URLClassLoader(urls, parent)) {
            Class<?> own = child.loadClass(Probe.class.getName());
            assertNotSame(Probe.class, own);
            assertSame(child, own.getClassLoader());
            assertSame(own, child.loadClass(Probe.class.getName()));
            assertSame(Probe.class, parentFirst.loadClass(Probe.class.getName()));
            assertSame(String.class, child.loadClass("java.lang.String"));
        }
    }

    @Test
    void statementRegistryDropsAPoolWhenItsLastUserReleasesIt() {
        StatementRegistry registry = new StatementRegistry();
        ObjectPool first = registry.acquire("k", null, "admin", "secret");
        assertSame(first, registry.acquire("k", null, "admin", "secret"));
        registry.releaseKeyed("k");
        assertSame(first, registry.acquire("k", null, "admin", "secret"));
        registry.releaseKeyed("k");
        registry.releaseKeyed("k");
        assertNotSame(first, registry.acquire("k", null, "admin", "secret"));
        assertTrue(registry.acquirePlain("k") instanceof PlainObjectPool);
    }

    @Test
    void deferredCallMakesItsRecordedCallOnce() {
        List<Integer> calls = new ArrayList<Integer>();
        CallTarget target = new CallTarget() {
            public void intCall(int value) { calls.add(value); }
            public void stringCall(String first, String second, boolean flag, long number, String third) { calls.add(-1); }
            public void bytesCall(int type, long number, byte[] data) { calls.add(-2); }
            public void otherCall(int value) { calls.add(-3); }
        };
        DeferredCall call = new DeferredCall(target, null);
        assertTrue(call.isEmpty());
        call.recordIntCall(7);
        call.invoke();
        call.invoke();
        assertEquals(List.of(7), calls);
        assertTrue(call.isEmpty());
    }

    @Test
    void intListAndModeFlagsReadTheirValues() {
        List<Integer> values = List.of(3, 9, -4);
        IntList list = new IntList();
        list.items.addAll(values);
        for (int i = 0; i < values.size(); i++) {
            assertEquals(values.get(i).intValue(), list.getValue(i));
        }
        assertTrue(list.hasValue(-4));
        assertEquals(false, list.hasValue(5));
        ModeFlags flags = new ModeFlags();
        flags.setModeAndFlags((short) 1, (short) 0x8001);
        assertTrue(flags.hasFlag((short) 0x0001));
        assertTrue(flags.hasFlag((short) 0x8000));
        assertEquals(false, flags.hasFlag((short) 0x0002));
    }

    @Test
    void streamUtilsDrainsAStreamAndSplitsADottedName() throws Exception {
        byte[] data = new byte[300000];
        new java.util.Random(3).nextBytes(data);
        ByteBuffer2 target = new ByteBuffer2();
        StreamUtils.drainStream(new ByteArrayInputStream(data), target);
        assertTrue(java.util.Arrays.equals(new ByteArrayInputStream(data).readAllBytes(), target.getBytes()));
        InputStream failing = new InputStream() {
            public int read() throws IOException { throw new IOException("gone"); }
        };
        assertEquals(113, assertThrows(CodecException.class, () -> StreamUtils.drainStream(failing, new ByteBuffer2())).getCode());
        IntegerList segments = new IntegerList();
        StreamUtils.forEachSegment("1.3.6.1", segments);
        assertEquals(List.of("1", "3", "6", "1"), segments);
    }

    @Test
    void aTableCacheBuildsRowsInItsWindowAndClosesWithItsListeners() throws Exception {
        List<Integer> windows = new ArrayList<Integer>();
        AbstractTableCache cache = new AbstractTableCache(null, "incident", null) {
            protected RowWindow createWindow(Connection2 config) { return new RowWindow(3); }
            protected Row buildFirstRow(RowRequest request, RowWindow window) { windows.add(window.getCount()); return null; }
            protected Row buildLastRow(RowRequest request, RowWindow window) { windows.add(-window.getCount()); return null; }
        };
        assertEquals(0, cache.getSize());
        cache.setConnectionConfig(null);
        assertEquals(3, cache.getSize());
        cache.buildRowForward(new RowRequest());
        assertEquals(5, cache.getWindow(5, 0).getCount());
        cache.buildRowBackward(new RowRequest());
        assertEquals(List.of(3, -5), windows);
        boolean[] open = { true };
        CacheListener first = () -> true;
        cache.replaceListener(null, first);
        assertTrue(cache.allClosed());
        cache.replaceListener(first, () -> !open[0]);
        assertEquals(1, cache.getListeners().size());
        assertEquals(false, cache.allClosed());
        open[0] = false;
        assertTrue(cache.allClosed());
    }
}
