/*
 * main takes the source directory as args[0] and the target directory as args[1], and sets the
 * compiler class and its temporary directory before any compile. It then compiles each template
 * whose output is missing or older than the source.
 */
package de.dortaria.reports;

import java.io.File;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.util.JRProperties;

/**
 * Build step (exec-maven-plugin, process-classes): compiles every .jrxml in args[0] to a
 * .jasper in args[1]. A template error throws, which fails the build.
 */
public class ReportCompiler {

	public static void main(String[] args) throws Exception {
		// The bundled JDT compiler cannot read Java 17 class files, so the JDK's javac is used.
		JRProperties.setProperty(JRProperties.COMPILER_CLASS, "net.sf.jasperreports.engine.design.JRJdk13Compiler");
		JRProperties.setProperty(JRProperties.COMPILER_TEMP_DIR, System.getProperty("java.io.tmpdir"));
		File src = new File(args[0]);
		File dst = new File(args[1]);
		// If args[0] is not a directory, listFiles returns null and the loop throws, which also
		// fails the build.
		dst.mkdirs();
		for (File f : src.listFiles((d, n) -> n.endsWith(".jrxml"))) {
			// The anchored pattern replaces only the trailing suffix: a.jrxml becomes a.jasper.
			File out = new File(dst, f.getName().replaceAll("\\.jrxml$", ".jasper"));
			// Up-to-date templates are skipped.
			if (out.exists() && out.lastModified() >= f.lastModified())
				continue;
			System.out.println("Compiling report " + f.getName());
			JasperCompileManager.compileReportToFile(f.getPath(), out.getPath());
		}
	}
}
