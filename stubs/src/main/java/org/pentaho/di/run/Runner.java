/* Stand-in of the Kettle host's runner (as Pan and Kitchen run a step or a job entry): runs one plug-in from its XML. */
package org.pentaho.di.run;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.pentaho.di.core.Result;
import org.pentaho.di.core.annotations.JobEntry;
import org.pentaho.di.core.annotations.Step;
import org.pentaho.di.core.row.RowMeta;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.core.row.ValueMetaInterface;
import org.pentaho.di.core.row.value.ValueMetaBase;
import org.pentaho.di.core.xml.XMLHandler;
import org.pentaho.di.job.Job;
import org.pentaho.di.job.JobMeta;
import org.pentaho.di.job.entry.JobEntryInterface;
import org.pentaho.di.trans.RowSet;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;
import org.pentaho.di.trans.step.BaseStep;
import org.pentaho.di.trans.step.StepDataInterface;
import org.pentaho.di.trans.step.StepInterface;
import org.pentaho.di.trans.step.StepMeta;
import org.pentaho.di.trans.step.StepMetaInterface;
import org.w3c.dom.Element;

/**
 * {@code Runner FILE.xml [ROWS.csv] [NAME=VALUE ...]}: FILE.xml is a step or job-entry element; the
 * plug-in whose annotation id equals its type is loaded from it and run. NAME=VALUE pairs become
 * variables and parent-job parameters; BATCHNUM sets the parent job's batch number.
 */
public class Runner {
    private static Map<String, Class<?>> plugins;

    /** A step's run: what it put out, its error rows, and what went wrong. */
    public static class StepRun {
        public StepMetaInterface meta;
        public StepDataInterface data;
        public StepInterface step;
        public Trans trans;
        public Job job;
        public final RowSet input = new RowSet();
        public Throwable failure;

        public BaseStep base() {
            return (BaseStep) step;
        }

        public List<Object[]> rows() {
            return base().getOutputRows();
        }

        public List<Object[]> errorRows() {
            return base().getErrorRows();
        }

        public boolean ok() {
            return failure == null && step.getErrors() == 0;
        }

        /** Calls processRow until it returns false or throws (then, as the host does, sets an error and stops), then dispose. */
        public StepRun finish() {
            // All input rows are queued and the row set is marked done before the first processRow
            // call, and the step runs on the caller's thread. In Kettle, each step runs in its own
            // thread while earlier steps are still putting rows.
            input.setDone();
            try {
                while (step.processRow(meta, data)) {
                    // next row
                }
            }
            catch (Throwable e) {
                failure = e;
                base().setErrors(1);
                base().stopAll();
            }
            step.dispose(meta, data);
            return this;
        }
    }

    /** A job entry's run: the entry and its Result. */
    public static class EntryRun {
        public JobEntryInterface entry;
        public Job job;
        public Result result;
        public Throwable failure;

        public boolean ok() {
            return failure == null && result != null && result.getResult();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: run.sh FILE.xml [ROWS.csv] [NAME=VALUE ...]");
            // The usage message exits with 2 here, while Pan and Kitchen use 9 for usage printing
            // and keep 2 for an unexpected error.
            System.exit(2);
        }
        String rows = args.length > 1 && !args[1].contains("=") ? args[1] : null;
        List<String> settings = new ArrayList<String>();
        for (int i = rows == null ? 1 : 2; i < args.length; i++) {
            settings.add(args[i]);
        }
        String[] pairs = settings.toArray(new String[0]);
        boolean ok;
        if (isEntry(args[0])) {
            EntryRun run = runEntry(args[0], pairs);
            System.out.println("Result: " + run.result);
            ok = run.ok();
            if (run.failure != null) {
                run.failure.printStackTrace();
            }
        }
        else {
            StepRun run = runStep(args[0], rows, pairs);
            print("output", run.base().getOutputRowMeta(), run.rows());
            if (!run.errorRows().isEmpty()) {
                print("error rows", run.base().getErrorRowMeta(), run.errorRows());
            }
            if (run.failure != null) {
                run.failure.printStackTrace();
            }
            System.out.println("errors: " + run.step.getErrors());
            ok = run.ok();
        }
        // Every failure, init failure included, exits with 1 here, while Pan gives 3 when a
        // transformation cannot be prepared and initialized.
        System.exit(ok ? 0 : 1);
    }

    private static void print(String title, RowMetaInterface rowMeta, List<Object[]> rows) {
        System.out.println("== " + title + ": " + rows.size() + " rows ==");
        StringBuilder header = new StringBuilder();
        for (ValueMetaInterface v : rowMeta.getValueMetaList()) {
            header.append(header.length() == 0 ? "" : " | ").append(v);
        }
        System.out.println(header);
        synchronized (rows) {
            for (Object[] row : rows) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < row.length; i++) {
                    ValueMetaBase v = i < rowMeta.size() ? (ValueMetaBase) rowMeta.getValueMeta(i) : new ValueMetaBase("", 0);
                    line.append(i == 0 ? "" : " | ").append(row[i] == null ? "<null>" : v.getString(row[i]));
                }
                System.out.println(line);
            }
        }
    }

    private static boolean isEntry(String xmlFile) throws Exception {
        return "entry".equals(read(xmlFile).getNodeName());
    }

    private static Element read(String xmlFile) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get(xmlFile)), StandardCharsets.UTF_8);
        return XMLHandler.loadXMLString(xml).getDocumentElement();
    }

    /** The plug-in of the file's type with its settings loaded from the file. */
    public static Object load(String xmlFile) throws Exception {
        Element node = read(xmlFile);
        String type = XMLHandler.getTagValue(node, "type");
        Class<?> pluginClass = findPlugins().get(type);
        if (pluginClass == null) {
            throw new IllegalArgumentException("No plug-in with id " + type);
        }
        Object plugin = pluginClass.getDeclaredConstructor().newInstance();
        if (plugin instanceof StepMetaInterface) {
            ((StepMetaInterface) plugin).loadXML(node, null, null);
        }
        else {
            ((JobEntryInterface) plugin).loadXML(node, null, null, null, null);
        }
        return plugin;
    }

    /** Loads the step, builds its transformation with a parent job, inits it and queues the CSV rows. */
    public static StepRun prepareStep(String xmlFile, String rowsFile, String... settings) throws Exception {
        StepRun run = new StepRun();
        run.meta = (StepMetaInterface) load(xmlFile);
        String name = XMLHandler.getTagValue(read(xmlFile), "name");
        StepMeta stepMeta = new StepMeta(name == null ? "step" : name, run.meta);
        // Error handling is on whenever the step supports it. In Kettle it is on only when the
        // step has enabled error handling with a target step.
        stepMeta.setDoingErrorHandling(run.meta.supportsErrorHandling());
        TransMeta transMeta = new TransMeta();
        run.trans = new Trans(transMeta);
        run.job = newJob(settings, run.trans);
        run.trans.setParentJob(run.job);
        run.data = run.meta.getStepData();
        run.step = run.meta.getStep(stepMeta, run.data, 0, transMeta, run.trans);
        ((BaseStep) run.step).setInputRowSet(run.input);
        if (rowsFile != null) {
            readRows(rowsFile, run.input);
        }
        if (!run.step.init(run.meta, run.data)) {
            run.failure = new IllegalStateException("init failed");
        }
        return run;
    }

    public static StepRun runStep(String xmlFile, String rowsFile, String... settings) throws Exception {
        StepRun run = prepareStep(xmlFile, rowsFile, settings);
        return run.failure != null ? run : run.finish();
    }

    public static EntryRun runEntry(String xmlFile, String... settings) throws Exception {
        EntryRun run = new EntryRun();
        run.entry = (JobEntryInterface) load(xmlFile);
        run.job = newJob(settings, null);
        run.entry.setParentJobMeta(run.job.getJobMeta());
        run.entry.setParentJob(run.job);
        try {
            run.result = run.entry.execute(new Result(true), 0);
        }
        catch (Throwable e) {
            run.failure = e;
        }
        return run;
    }

    private static Job newJob(String[] settings, Trans trans) {
        JobMeta jobMeta = new JobMeta();
        Job job = new Job(jobMeta);
        for (String setting : settings) {
            int eq = setting.indexOf('=');
            String name = setting.substring(0, eq);
            String value = setting.substring(eq + 1);
            jobMeta.setParameterValue(name, value);
            jobMeta.setVariable(name, value);
            if (trans != null) {
                trans.setVariable(name, value);
            }
            if ("BATCHNUM".equals(name)) {
                job.setBatchNum(value);
                new File(home("jobruntemp"), value.substring(value.indexOf('_') + 1)).mkdirs();
            }
        }
        return job;
    }

    /** A folder of the home: the first classpath folder is its bin/, whose name is replaced. */
    public static File home(String folder) {
        String bin = Runner.class.getResource("/").getFile();
        int index = bin.lastIndexOf("bin");
        return new File(index < 0 ? new File(bin).getParent() + File.separator + folder : bin.substring(0, index) + folder);
    }

    private static void readRows(String rowsFile, RowSet input) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(rowsFile), StandardCharsets.UTF_8);
        RowMeta rowMeta = new RowMeta();
        for (String field : lines.get(0).split(",")) {
            String[] nameType = field.trim().split(":");
            rowMeta.addValueMeta(new ValueMetaBase(nameType[0], ValueMetaBase.getType(nameType.length > 1 ? nameType[1] : "String")));
        }
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) {
                continue;
            }
            String[] values = line.split(",", -1);
            Object[] row = new Object[rowMeta.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = ((ValueMetaBase) rowMeta.getValueMeta(i)).convertFromString(i < values.length ? values[i] : null);
            }
            input.putRow(rowMeta, row);
        }
    }

    /** Every class on the classpath with a Step or JobEntry annotation, by its id. */
    private static synchronized Map<String, Class<?>> findPlugins() throws Exception {
        if (plugins != null) {
            return plugins;
        }
        plugins = new HashMap<String, Class<?>>();
        ClassLoader loader = Runner.class.getClassLoader();
        Set<String> roots = new LinkedHashSet<String>();
        for (Enumeration<URL> e = loader.getResources(""); e.hasMoreElements();) {
            URL url = e.nextElement();
            if ("file".equals(url.getProtocol())) {
                roots.add(new File(url.toURI()).getPath());
            }
        }
        for (Enumeration<URL> e = loader.getResources("META-INF/MANIFEST.MF"); e.hasMoreElements();) {
            String url = e.nextElement().toString();
            if (url.startsWith("jar:file:")) {
                roots.add(new File(new URL(url.substring(4, url.indexOf("!/"))).toURI()).getPath());
            }
        }
        for (String root : roots) {
            File file = new File(root);
            if (file.isDirectory()) {
                try (Stream<Path> paths = Files.walk(file.toPath())) {
                    for (Path path : (Iterable<Path>) paths::iterator) {
                        String name = file.toPath().relativize(path).toString().replace(File.separatorChar, '/');
                        if (name.endsWith(".class") && isPlugin(Files.readAllBytes(path))) {
                            register(loader, name);
                        }
                    }
                }
            }
            else if (file.getName().endsWith(".jar")) {
                try (JarFile jar = new JarFile(file)) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().endsWith(".class") && !entry.getName().contains("$")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                if (isPlugin(readAll(in))) {
                                    register(loader, entry.getName());
                                }
                            }
                        }
                    }
                }
            }
        }
        return plugins;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean isPlugin(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        return text.contains("Lorg/pentaho/di/core/annotations/Step;") || text.contains("Lorg/pentaho/di/core/annotations/JobEntry;");
    }

    private static void register(ClassLoader loader, String classFile) throws Exception {
        Class<?> c = Class.forName(classFile.substring(0, classFile.length() - 6).replace('/', '.'), false, loader);
        Step step = c.getAnnotation(Step.class);
        JobEntry entry = c.getAnnotation(JobEntry.class);
        if (step != null || entry != null) {
            plugins.put(step != null ? step.id() : entry.id(), c);
        }
    }
}
