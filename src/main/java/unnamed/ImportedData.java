/*
 * Carries the characters and tasks parsed from one import file, filled in by XmlDataImporter.
 */
package unnamed;

public final class ImportedData {
	
	public Character[] characters;
	public Task[] tasks;
}
