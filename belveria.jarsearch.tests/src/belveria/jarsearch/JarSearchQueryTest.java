/*
 * These tests write small archives into a temporary folder with write and zip, then run
 * JarSearchQuery either directly or through NewSearchUI. The results are compared with tree, which
 * prints each container as its name, its match count, its sorted child containers and then its
 * matches. The options string turns the query's flags on word by word, and the tests cover archive
 * kinds, recursion into sub-folders and nested archives, pattern rules, labels, and the error
 * statuses.
 */
package belveria.jarsearch;

import static belveria.jarsearch.TestSupport.names;
import static belveria.jarsearch.TestSupport.query;
import static belveria.jarsearch.TestSupport.tree;
import static belveria.jarsearch.TestSupport.write;
import static belveria.jarsearch.TestSupport.zip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.search.ui.NewSearchUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The query and its engine, and the rules they rest on. */
public class JarSearchQueryTest {

	/**
	 * The leading space lets this be appended to another options string, turning on the class,
	 * source and property checks.
	 */
	private static final String ALL_KINDS = " class source props";

	@TempDir
	File fDir;

	/**
	 * A null monitor is passed here, and the query is expected to finish with an OK status.
	 */
	private static JarSearchResults run(JarSearchQuery query) {
		assertTrue(query.run(null).isOK());
		return query.getResults();
	}

	@Test
	public void findsClassesSourcesAndPropertiesInJarsWarsAndJarsInsideWars() throws Exception {
		write(fDir, "lib/a.jar", zip("com/x/Foo.class", "com/x/Foo.java", "com/x/Foo.properties", "com/x/Bar.class"));
		write(fDir, "app.war", zip("WEB-INF/classes/com/y/Foo.class",
				"WEB-INF/lib/in.jar", zip("org/z/Foo.class", "org/z/Foo.properties")));
		// sub, nested and all search sub-folders, archives inside archives and every archive
		// extension. The total is 6: app.war gives 3 and lib/a.jar gives 3. Classes and sources
		// print as dotted names, property files as paths, and Bar.class does not match.
		JarSearchQuery query = query("Foo", fDir, "", "sub nested all" + ALL_KINDS);
		IStatus status = NewSearchUI.runQueryInForeground(JarSearchPlugin.getActiveWorkbenchWindow(), query);

		assertTrue(status.isOK());
		assertEquals("(6)[app.war(3)[WEB-INF(3)[classes(1)[com.y.Foo], lib(2)[in.jar(2)[org.z.Foo, org/z/Foo.properties]]]], "
				+ "lib(3)[a.jar(3)[com.x.Foo, com.x.Foo, com/x/Foo.properties]]]", tree(query.getResults()));
	}

	@Test
	public void aFolderThatIsNotAFolderGivesAnErrorStatus() throws Exception {
		File file = write(fDir, "a.jar", zip("Foo.class"));
		// A jar file is passed where the folder belongs.
		JarSearchQuery query = query("Foo", file, "", "sub nested jar class");
		IStatus status = NewSearchUI.runQueryInForeground(JarSearchPlugin.getActiveWorkbenchWindow(), query);

		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(file.getPath() + " is not a folder", status.getMessage());
	}

	@Test
	public void aSubFolderThatCannotBeListedIsPassedOver() throws Exception {
		write(fDir, "a.jar", zip("Foo.class"));
		File gone = new File(fDir, "gone");
		gone.mkdirs();
		JarSearchQuery query = query("Foo", fDir, "", "sub jar class");
		// The folder goes after the engine has seen it and before it lists it, so listing it fails
		// as it does for a folder that may not be read.
		IStatus status = query.run(new NullProgressMonitor() {
			@Override
			public void setTaskName(String name) {
				if (name.endsWith("..."))
					gone.delete();
			}
		});

		// The status message is given as the assertion message, so a failure shows what went
		// wrong.
		assertTrue(status.isOK(), status.getMessage());
		assertEquals("(1)[a.jar(1)[Foo]]", tree(query.getResults()));
	}

	@Test
	public void aCancelledSearchEndsInAnErrorStatus() throws Exception {
		write(fDir, "a.jar", zip("Foo.class"));
		NullProgressMonitor monitor = new NullProgressMonitor();
		// The monitor is already cancelled before run starts.
		monitor.setCanceled(true);
		IStatus status = query("Foo", fDir, "", "sub nested jar class").run(monitor);

		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("Jar search cancelled", status.getMessage());
	}

	@Test
	public void matchesUnderOneFolderShareItsContainer() throws Exception {
		write(fDir, "app.war", zip("WEB-INF/classes/com/a/Foo.class", "WEB-INF/classes/com/a/FooBar.class",
				"WEB-INF/lib/in.jar", zip("org/x/Foo.class"), "WEB-INF/lib/in2.jar", zip("org/x/Foo.class")));

		// The total is 4, from classes with 2 and lib with 2. in.jar and in2.jar hold the same
		// class name, yet each keeps its own container with 1 match.
		assertEquals("(4)[app.war(4)[WEB-INF(4)[classes(2)[com.a.Foo, com.a.FooBar], "
				+ "lib(2)[in.jar(1)[org.x.Foo], in2.jar(1)[org.x.Foo]]]]]",
				tree(run(query("Foo", fDir, "", "sub nested all class"))));
	}

	@Test
	public void labelsNameTheKindsAndCountTheMatches() throws Exception {
		write(fDir, "a.jar", zip("Foo.class", "FooBar.class"));
		// Only one is run through the local helper. The status message of two is read straight
		// from its own run.
		JarSearchQuery one = query("Bar", fDir, "", "sub jar class props");
		JarSearchQuery two = query("Foo", fDir, "", "sub jar class");
		run(one);
		// Foo matches both Foo.class and FooBar.class. Bar matches only FooBar.class.
		assertEquals("Found 2 matches", two.run(null).getMessage());

		// Turning on props changes the kind words in the label to "class or property files".
		assertEquals("Search for class or property files 'Bar'", one.getLabel());
		assertEquals("Search for class or property files 'Bar' - 1 match", one.getResults().getLabel());
		assertEquals("Search for class files 'Foo' - 2 matches", two.getResults().getLabel());
	}

	@Test
	public void patternsFollowExactMatchCaseMatchPackageAndWildcards() throws Exception {
		write(fDir, "a.jar", zip("com/acme/Foo.class", "com/acme/FooBar.class", "com/acme/foo.class",
				"org/other/MyFoo.class", "com/acme/Bar.class"));
		// By default a pattern matches any part of the simple name and ignores case, so Bar is the
		// only class left out.
		List<String> all = Arrays.asList("com.acme.Foo", "com.acme.FooBar", "com.acme.foo", "org.other.MyFoo");

		assertEquals(all, names(run(query("Foo", fDir, "", "sub jar class"))));
		assertEquals(Arrays.asList("com.acme.Foo", "com.acme.FooBar", "org.other.MyFoo"),
				names(run(query("Foo", fDir, "", "sub jar class case"))));
		// exact needs the whole simple name. Adding case also drops com.acme.foo.
		assertEquals(Arrays.asList("com.acme.Foo", "com.acme.foo"), names(run(query("Foo", fDir, "", "sub jar class exact"))));
		assertEquals(Arrays.asList("com.acme.Foo"), names(run(query("Foo", fDir, "", "sub jar class exact case"))));
		// A dotted pattern finds nothing under exact unless package is on. With package on, it is
		// compared against the full dotted name.
		assertEquals(Arrays.asList(), names(run(query("acme.Foo", fDir, "", "sub jar class exact"))));
		assertEquals(Arrays.asList("com.acme.Foo", "com.acme.foo"),
				names(run(query("com.acme.Foo", fDir, "", "sub jar class exact package"))));
		// Without exact, acme.Foo matches anywhere in the dotted name, case-insensitively, so
		// org.other.MyFoo is left out.
		assertEquals(Arrays.asList("com.acme.Foo", "com.acme.FooBar", "com.acme.foo"),
				names(run(query("acme.Foo", fDir, "", "sub jar class"))));
		// A ? stands for one character, and a * stands for any run of characters.
		assertEquals(Arrays.asList("com.acme.FooBar"), names(run(query("Foo?ar", fDir, "", "sub jar class"))));
		assertEquals(Arrays.asList("com.acme.FooBar"), names(run(query("Fo*Bar", fDir, "", "sub jar class"))));
	}

	@Test
	public void searchInPicksTheArchivesByExtension() throws Exception {
		for (String name : new String[] { "a.jar", "b.zip", "c.war", "d.ear", "e.sar", "f.rar", "g.par" })
			write(fDir, name, zip("Foo.class"));

		assertEquals("(1)[a.jar(1)[Foo]]", tree(run(query("Foo", fDir, "", "sub jar class"))));
		// The other extensions are ignored while the jar option is on.
		assertEquals("(1)[a.jar(1)[Foo]]", tree(run(query("Foo", fDir, "rar", "sub jar class"))));
		// all takes jar, zip, war, ear and sar, but not rar or par.
		assertEquals("(5)[a.jar(1)[Foo], b.zip(1)[Foo], c.war(1)[Foo], d.ear(1)[Foo], e.sar(1)[Foo]]",
				tree(run(query("Foo", fDir, "", "sub all class"))));
		// Other extensions are split at commas, with blank items skipped and a leading dot
		// allowed.
		assertEquals("(2)[f.rar(1)[Foo], g.par(1)[Foo]]", tree(run(query("Foo", fDir, "rar, ,.par", "sub class"))));
	}

	@Test
	public void subFoldersAndArchivesInsideArchivesAreSearchedOnlyWhenAsked() throws Exception {
		write(fDir, "top.jar", zip("Foo.class"));
		write(fDir, "sub/deep.jar", zip("Foo.class"));
		write(fDir, "app.war", zip("WEB-INF/classes/Foo.class", "WEB-INF/lib/in.jar", zip("Foo.class")));

		// Without sub, sub/deep.jar is skipped. Without nested, in.jar inside the war is skipped,
		// but the war's own classes folder is still searched.
		assertEquals("(2)[app.war(1)[WEB-INF(1)[classes(1)[Foo]]], top.jar(1)[Foo]]", tree(run(query("Foo", fDir, "", "all class"))));
		assertEquals("(3)[app.war(1)[WEB-INF(1)[classes(1)[Foo]]], sub(1)[deep.jar(1)[Foo]], top.jar(1)[Foo]]",
				tree(run(query("Foo", fDir, "", "sub all class"))));
		assertEquals("(3)[app.war(2)[WEB-INF(2)[classes(1)[Foo], lib(1)[in.jar(1)[Foo]]]], top.jar(1)[Foo]]",
				tree(run(query("Foo", fDir, "", "nested all class"))));
	}
}
