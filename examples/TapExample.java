/*
 * The knowledge base library in short: a few assertions in an in-memory KB, a lexicon search, an
 * Identify, and the KB written as MCF and as RDF.
 *   java -cp 006_TAP/target/classes examples/TapExample.java
 */
import edu.stanford.TAP.Cursor;
import edu.stanford.TAP.Description_Simple;
import edu.stanford.TAP.Export_MCF;
import edu.stanford.TAP.Export_RDF;
import edu.stanford.TAP.KB;
import edu.stanford.TAP.KB_Memory;

public class TapExample
{
	public static void main(String[] args)
	{
		KB kb = new KB_Memory();
		kb.SetURL("http://kb.example/tap#");
		kb.Assert("Person", "type", "Class");
		kb.Assert("Scientist", "subClassOf", "Person");
		kb.Assert("AdaLovelace", "type", "Scientist");
		kb.Assert("AdaLovelace", "label", "Ada Lovelace");
		kb.Assert("AlanTuring", "type", "Scientist");
		kb.Assert("AlanTuring", "label", "Alan Turing");

		print("Lexicon matches of \"turing\":", kb.GetSortedLexiconMatches("turing"));
		print("Identify \"type Scientist; label Ada Lovelace\":",
			kb.Identify(Description_Simple.Parse("type Scientist; label Ada Lovelace")));

		System.out.println("\nMCF:");
		Export_MCF.DoSerialize(System.out, kb);
		System.out.println("RDF:");
		Export_RDF.DoSerialize(System.out, kb);
	}

	static void print(String title, Cursor cursor)
	{
		System.out.println(title);
		for (String node = cursor.Next(); node != null; node = cursor.Next())
			System.out.println("  " + node);
		cursor.Release();
	}
}
