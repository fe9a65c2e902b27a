/*
 * Runs the rewrite command end to end on Java sources written into a JUnit temporary directory,
 * then asserts on the rewritten files and the printed report. Most runs pass -s with the studioPro
 * path so that the Dravivo types resolve. Without it, or with a target version below a recipe's
 * threshold, files stay unchanged. Sources are compared with white space removed, so the checks
 * cover tokens and not layout. Report checks depend on exact phrases such as "Changed:" and "Total
 * changes:".
 */
package com.dravivo.jmt.commands

import com.dravivo.jmt.CommandLine
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.io.ByteArrayOutputStream
import java.nio.file.{Files, Path, Paths}

class RewriteTest {

  /**
   * JUnit assigns a fresh directory before each test, so the null initial value is never seen by a
   * test method.
   */
  @TempDir var dir: Path = null

  /** The stand-in installation that the build lays out before the tests run. */
  private val studioPro = Paths.get("target/studiopro").toAbsolutePath.toString

  /**
   * Writes a class named after the file, with parameters context, item, sort, handler and single
   * that the test bodies refer to, and pastes body inside run. Parent directories are created so
   * that nested names such as javasource/... work.
   */
  private def javaFile(name: String, body: String): Path =
    val file = dir.resolve(name)
    Files.createDirectories(file.getParent)
    Files.writeString(
      file,
      s"""import java.util.*;
         |import java.util.function.Consumer;
         |import com.dravivo.core.Core;
         |import com.dravivo.systemwideinterfaces.core.*;
         |
         |public class ${file.getFileName.toString.stripSuffix(".java")} {
         |  void run(IContext context, IDravivoObject item, Map<String, String> sort,
         |      Consumer<List<IDravivoObject>> handler, Consumer<IDravivoObject> single) {
         |$body
         |  }
         |}
         |""".stripMargin
    )

  /**
   * Captures what execute prints and returns it; if parsing returns an error, get throws and the
   * test fails.
   */
  private def run(args: String*): String =
    val out = ByteArrayOutputStream()
    scala.Console.withOut(out)(CommandLine.parseCommandLine(args.toList).toOption.get.execute())
    out.toString

  /** The rewritten source without white space, which JDT lays out its own way. */
  private def squashed(file: Path): String = Files.readString(file).replaceAll("\\s", "")

  @Test def getMemberDropsTheContextArgument(): Unit =
    val file = javaFile("GetMember.java", """String name = item.getMember(context, "Name");""")
    val report = run("rewrite", file.toString, "-t", "10.18", "-s", studioPro)
    assertTrue(squashed(file).contains("""Stringname=item.getMember("Name");"""))
    assertTrue(report.contains(s"Changed: $file"))

  /**
   * Covers each argument shape. One argument becomes createXPathQuery(...).execute(context), and a
   * depth adds setDepth. Calls that pass a sort map are routed to generated helper methods instead
   * of being inlined.
   */
  @Test def retrieveXPathQueryBecomesCreateXPathQueryOrAHelper(): Unit =
    val file = javaFile(
      "Query.java",
      """var a = Core.retrieveXPathQuery(context, "//A");
        |var b = Core.retrieveXPathQuery(context, "//B", 2);
        |var c = Core.retrieveXPathQuery(context, "//C", 10, 0, sort);
        |var d = Core.retrieveXPathQuery(context, "//D", 10, 0, sort, 3);
        |var e = Core.retrieveXPathQuery(context, "//E", 10, 0, sort);
        |var f = Core.retrieveXPathQuery(context, "//F" + item.getMember(context, "Name"), 1);""".stripMargin
    )
    run("rewrite", file.toString, "-t", "10.18", "-s", studioPro)
    val source = squashed(file)
    // Calls nested in arguments are rewritten too: the getMember inside the query string loses its
    // context argument.
    assertTrue(source.contains("""varf=Core.createXPathQuery("//F"+item.getMember("Name")).setDepth(1).execute(context);"""))
    assertTrue(source.contains("""vara=Core.createXPathQuery("//A").execute(context);"""))
    assertTrue(source.contains("""varb=Core.createXPathQuery("//B").setDepth(2).execute(context);"""))
    assertTrue(source.contains("""varc=retrieveXPathQueryWithSort(context,"//C",10,0,sort);"""))
    assertTrue(source.contains("""vard=retrieveXPathQueryWithSortAndDepth(context,"//D",10,0,sort,3);"""))
    // Both c and e use the sort form, yet only one helper declaration is generated. The pattern
    // includes the return type, so it matches the declaration and not the calls.
    assertEquals(1, "List<com.dravivo.systemwideinterfaces.core.IDravivoObject>retrieveXPathQueryWithSort\\(".r.findAllIn(source).size)
    assertEquals(1, "retrieveXPathQueryWithSortAndDepth\\(com".r.findAllIn(source).size)

    // Reverting e to the old call gives a partly migrated file. The second run with -t 9 must
    // change only that one call and reuse the existing helper, so the declaration count stays at
    // one.
    Files.writeString(file, Files.readString(file).replace("var e = retrieveXPathQueryWithSort(", "var e = Core.retrieveXPathQuery("))
    assertTrue(run("rewrite", file.toString, "-t", "9", "-s", studioPro).contains("Total changes: 1"))
    assertEquals(1, "List<com.dravivo.systemwideinterfaces.core.IDravivoObject>retrieveXPathQueryWithSort\\(".r.findAllIn(squashed(file)).size)

    // A static import lets the call be written unqualified; the rewrite emits a fully qualified
    // Core reference, so the result does not depend on that import.
    val staticImport = dir.resolve("StaticImport.java")
    Files.writeString(staticImport, "import static com.dravivo.core.Core.retrieveXPathQuery;\n" +
      "class StaticImport { Object run(com.dravivo.systemwideinterfaces.core.IContext c) { return retrieveXPathQuery(c, \"//A\"); } }")
    run("rewrite", staticImport.toString, "-t", "9", "-s", studioPro)
    assertTrue(squashed(staticImport).contains("""returncom.dravivo.core.Core.createXPathQuery("//A").execute(c);"""))

  /**
   * Untyped lambdas gain a leading ctx parameter, while a typed lambda gains a fully qualified
   * IContext parameter. Consumer variables are wrapped in a lambda that calls accept. The method
   * reference is left as it is.
   */
  @Test def consumerEventHandlersBecomeBiConsumers(): Unit =
    val file = javaFile(
      "Events.java",
      """var registry = Core.listenersRegistry();
        |registry.registerAfterCommitListener(objs -> System.out.println(objs.size()));
        |registry.registerBeforeCreateListener((IDravivoObject o) -> System.out.println(o), "Entity");
        |registry.registerBeforeDeleteListener(handler);
        |registry.addAfterEvent(single);
        |registry.addBeforeEvent(System.out::println);
        |registry.registerAfterChangeListener(o -> System.out.println(o.getMember(context, "Name")));""".stripMargin
    )
    val report = run("rewrite", file.toString, "-t", "11.14", "-s", studioPro)
    val source = squashed(file)
    assertTrue(source.contains("registerAfterCommitListener((ctx,objs)->System.out.println(objs.size()));"))
    assertTrue(source.contains(
      """registerBeforeCreateListener((com.dravivo.systemwideinterfaces.core.IContextctx,IDravivoObjecto)->System.out.println(o),"Entity");"""
    ))
    assertTrue(source.contains("registerBeforeDeleteListener((ctx,objects)->handler.accept(objects));"))
    assertTrue(source.contains("addAfterEvent((ctx,obj)->single.accept(obj));"))
    assertTrue(source.contains("addBeforeEvent(System.out::println);"))
    assertTrue(source.contains("""registerAfterChangeListener((ctx,o)->System.out.println(o.getMember("Name")));"""))
    // Five of the six registrations change, because the method reference is kept, hence the count
    // of 5.
    assertTrue(report.contains("Replace Consumer event handlers with BiConsumer event handlers: 5"))

  @Test def targetVersionSelectsTheRecipes(): Unit =
    val file = javaFile(
      "Both.java",
      """String name = item.getMember(context, "Name");
        |Core.listenersRegistry().addAfterEvent(single);""".stripMargin
    )
    // No recipe applies below 9, so the command stops with a single message and needs no -s.
    assertEquals("No applicable recipes for version 8", run("rewrite", file.toString, "-t", "8").trim)
    val report = run("rewrite", file.toString, "-t", "10.18", "-s", studioPro)
    // With 10.18, the getMember recipe (from 9) runs and the event-handler recipe (from 11.14)
    // does not, so addAfterEvent(single) stays unchanged.
    assertTrue(report.contains("min version: 9"))
    assertFalse(report.contains("min version: 11.14"))
    assertTrue(squashed(file).contains("""item.getMember("Name")"""))
    assertTrue(squashed(file).contains("addAfterEvent(single)"))

  /**
   * With -n the file keeps its exact text, and the report uses "Would change" wording under a [DRY
   * RUN] prefix.
   */
  @Test def dryRunReportsAndLeavesTheFile(): Unit =
    val file = javaFile("Dry.java", """String name = item.getMember(context, "Name");""")
    val before = Files.readString(file)
    val report = run("rewrite", file.toString, "-t", "10.18", "-s", studioPro, "-n")
    assertEquals(before, Files.readString(file))
    assertTrue(report.startsWith("[DRY RUN] Target version: 10.18"))
    assertTrue(report.contains(s"Would change: $file"))
    assertTrue(report.contains("Files would be changed: 1"))

  /**
   * Without -s the Dravivo types cannot be resolved, so no call matches a recipe and the file is
   * listed as not changed.
   */
  @Test def withoutTheApiNothingResolvesAndNothingChanges(): Unit =
    val file = javaFile("NoApi.java", """String name = item.getMember(context, "Name");""")
    val report = run("rewrite", file.toString, "-t", "10.18")
    assertTrue(report.contains(s"Not changed: $file"))
    assertTrue(squashed(file).contains("""item.getMember(context,"Name")"""))

  /**
   * The missing path becomes a warning rather than a processed file, so two files are counted.
   * Files are listed in argument order, and the unchanged one has an empty changes array.
   */
  @Test def jsonReportHasCountsFilesChangesAndWarnings(): Unit =
    val file = javaFile("Json.java", """String name = item.getMember(context, "Name");""")
    val unchanged = javaFile("Plain.java", "")
    val missing = dir.resolve("missing")
    val json = ujson.read(run("rewrite", file.toString, unchanged.toString, missing.toString, "-t", "10.18", "-s", studioPro, "-o", "json"))
    assertEquals(2, json("filesProcessed").num.toInt)
    assertEquals(1, json("filesChanged").num.toInt)
    assertEquals(1, json("totalChanges").num.toInt)
    assertFalse(json("dryRun").bool)
    val files = json("files").arr
    assertEquals(Seq(file.toString, unchanged.toString), files.map(_("file").str).toSeq)
    assertEquals(1, files(0)("changes")(0)("count").num.toInt)
    assertTrue(files(0)("changes")(0)("recipe").str.startsWith("Replace IDravivoObject.getMember"))
    assertTrue(files(1)("changes").arr.isEmpty)
    assertEquals(Seq(s"File or directory does not exist: $missing"), json("warnings").arr.map(_.str).toSeq)

  /**
   * With -p, sources come from javasource and the API jar from userlib, so no -s is given. The jar
   * is copied from the studioPro bundles folder.
   */
  @Test def projectRootRewritesItsJavasourceWithUserlibJars(): Unit =
    val file = javaFile("javasource/myfirstmodule/actions/Action.java", """String name = item.getMember(context, "Name");""")
    Files.createDirectories(dir.resolve("userlib"))
    Files.copy(Paths.get(studioPro, "runtime", "bundles", "com.dravivo.public-api.jar"), dir.resolve("userlib/api.jar"))
    val report = run("rewrite", "-p", dir.toString, "-t", "10.18")
    assertTrue(report.contains("Files changed: 1"))
    assertTrue(squashed(file).contains("""item.getMember("Name")"""))

  /**
   * A missing path and a directory with no .java files are both listed under "Errors
   * encountered:", and the run still completes with zero files processed.
   */
  @Test def missingPathsAndFoldersWithoutJavaAreWarnings(): Unit =
    val empty = Files.createDirectories(dir.resolve("empty"))
    val report = run("rewrite", empty.toString, dir.resolve("nothere").toString, "-t", "10.18")
    assertTrue(report.contains("Files processed: 0"))
    assertTrue(report.contains(s"Errors encountered:\n  - File or directory does not exist: ${dir.resolve("nothere")}"))
    assertTrue(report.contains(s"  - No java source file found under: $empty"))

  /**
   * Bad.java is written as ISO-8859-1, and its lone byte for é is not valid UTF-8. The report must
   * show an error for that file, while Good.java in the same folder is still rewritten and both
   * count as processed.
   */
  @Test def anUnreadableFileIsAnErrorAndTheOthersAreStillRewritten(): Unit =
    val bad = dir.resolve("src/Bad.java")
    val good = javaFile("src/Good.java", """String name = item.getMember(context, "Name");""")
    Files.write(bad, "class Bad { String s = \"\u00e9\"; }".getBytes("ISO-8859-1"))
    val report = run("rewrite", dir.resolve("src").toString, "-t", "10.18", "-s", studioPro)
    assertTrue(report.contains(s"Error processing $bad: "))
    assertTrue(report.contains(s"Changed: $good"))
    assertTrue(report.contains("Files processed: 2"))
    assertTrue(squashed(good).contains("""item.getMember("Name")"""))
}
