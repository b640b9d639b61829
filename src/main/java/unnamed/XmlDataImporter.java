/*
 * Reads an exported data file into an ImportedData holding one character and its tasks. The file
 * is loaded as a DOM document. The root, the Characters and Tasks sections, and each Character and
 * Task element are checked against their stored hash before any attributes are read, so one bad
 * element stops the import with a ChecksumException. Progress goes to the listener at fixed
 * points: 80, 90 and 100 out of 100. Parse failures come out as ImportException, and other
 * unexpected errors as IOException.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class XmlDataImporter {

	private DateSelectionListener progressListener;
	private int progressStep;

	public final ImportedData parseFile(File file) throws ImportException, IOException {
		ImportedData result = new ImportedData();
		try {
			// load and validate
			Document doc = AppUtils.loadEncryptedXml(file);
			Element root = AppUtils.findChildElement(doc, "TaskHammerData");
			if (root == null) {
				// A missing root and a bad root hash are reported differently: ImportException
				// versus its ChecksumException subtype.
				throw new ImportException("Root element not found");
			} else if (!AppUtils.isHashValid(root)) {
				throw new ChecksumException("Checksum invalid for root element");
			}
			reportProgress(80, 100);

			// read Characters
			Element elemCharacters = AppUtils.findChildElement(root, "Characters");
			if (elemCharacters == null) {
				throw new ImportException("<Characters> element not found");
			} else if (!AppUtils.isHashValid(elemCharacters)) {
				throw new ChecksumException("Checksum invalid for <Characters> element");
			}
			// read Character objects
			List characters = new LinkedList();
			for (Element elem: AppUtils.findChildElements(elemCharacters, "Character")) {
				if (!AppUtils.isHashValid(elem)) {
					// The ID attribute is read only to name the failing element in the message.
					throw new ChecksumException(
							"Checksum invalid for <Character> element " + "ID=" + AppUtils.getLongAttribute(elem, "ID"));
				}
				Character character = new Character();
				character.rowId = AppUtils.getLongAttribute(elem, "ID");
				character.name = AppUtils.getRequiredAttribute(elem, "Name");
				// Unknown template ids become DEFAULT rather than failing.
				character.template = CharacterTemplate.fromId(AppUtils.getIntAttribute(elem, "Template"));
				character.strength = AppUtils.getIntAttribute(elem, "StrengthXp");
				character.vitality = AppUtils.getIntAttribute(elem, "VitalityXp");
				character.intelligence = AppUtils.getIntAttribute(elem, "IntelligenceXp");
				character.perseverance = AppUtils.getIntAttribute(elem, "PerseveranceXp");
				character.charisma = AppUtils.getIntAttribute(elem, "CharismaXp");
				character.total = AppUtils.getIntAttribute(elem, "TotalXp");
				character.refreshTotal();
				characters.add(character);
			}
			result.characters = (Character[]) characters.toArray(new Character[characters.size()]);
			// Checked only after every Character element has been read and hashed, so zero or two
			// characters both fail here, after any checksum errors above.
			if (result.characters.length != 1) {
				throw new ImportException("File should contain exactly one <Character> element");
			}
			reportProgress(90, 100);

			// read Tasks
			Element elemTasks = AppUtils.findChildElement(root, "Tasks");
			if (elemTasks == null) {
				throw new ImportException("<Tasks> element not found");
			} else if (!AppUtils.isHashValid(elemTasks)) {
				throw new ChecksumException("Checksum invalid for <Tasks> element");
			}
			// read Task objects
			List tasks = new LinkedList();
			for (Element elem: AppUtils.findChildElements(elemTasks, "Task")) {
				if (!AppUtils.isHashValid(elem)) {
					throw new ChecksumException(
							"Checksum invalid for <Task> element " + "ID=" + AppUtils.getLongAttribute(elem, "ID"));
				}
				Task task = new Task();
				task.rowId = AppUtils.getLongAttribute(elem, "ID");
				task.title = AppUtils.getRequiredAttribute(elem, "Title");
				task.characterId = AppUtils.getLongAttribute(elem, "CharacterId");
				task.completedDateTime = AppUtils.getLongAttribute(elem, "CompletedDateTime");
				task.reminderDateTime = AppUtils.getLongAttribute(elem, "ReminderDateTime");
				task.nextId = AppUtils.getLongAttribute(elem, "NextId");
				task.notes = AppUtils.getRequiredAttribute(elem, "Notes");
				task.xp = AppUtils.getIntAttribute(elem, "Xp");
				task.statType = Attribute.fromValue(AppUtils.getIntAttribute(elem, "Attribute"));
				// Priority.fromId gives null for an unrecognized value, so a task can end up with
				// a null difficulty.
				task.difficulty = Priority.fromId(AppUtils.getIntAttribute(elem, "Priority"));
				task.repetition = RepetitionType.fromDays(AppUtils.getIntAttribute(elem, "Repetition"));
				task.refreshDisplayFields();
				tasks.add(task);
			}
			result.tasks = (Task[]) tasks.toArray(new Task[tasks.size()]);
			reportProgress(100, 100);

			return result;

		} catch (WrappedException e) {
			// WrappedException, DataException and DOMException are each wrapped in
			// ImportException.
			throw new ImportException(e);
		} catch (DataException e) {
			throw new ImportException(e);
		} catch (DOMException e) {
			throw new ImportException(e);
		} catch (ImportException e) {
			// Caught before Exception, so ImportException and ChecksumException pass through
			// unchanged rather than becoming IOException.
			throw e;
		} catch (Exception e) {
			// Anything else, including an IOException raised while loading, is wrapped in a new
			// IOException.
			throw new IOException(e);
		}
	}

	/**
	 * Must be set before parseFile for progress to be reported; the step value is passed through
	 * unchanged.
	 */
	public final void setProgressListener(DateSelectionListener progressListener, int progressStep) {
		this.progressListener = progressListener;
		this.progressStep = progressStep;
	}

	/**
	 * The listener always receives 100 as the maximum, along with progressStep; without a listener
	 * this does nothing.
	 */
	public void reportProgress(int currentProgress, int maximumProgress) {
		if (progressListener != null) {
			progressListener.onProgress(currentProgress, 100, progressStep);
		}
	}
}
