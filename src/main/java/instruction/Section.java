package instruction;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

/**
 * Builds out the specifics of a section; subclasses fill in its steps.
 * @see R.string#instruction_header_1
 */
public abstract class Section {
    public int titleRes;
    public ArrayList<Step> steps = new ArrayList<Step>();

    /**
     *@return a new section whose steps are filled in by populate
     */
    public static Section createSection() {
        // Always a CategorySection, so the populate call in createForHeader runs the
        // CategorySection override and fills in the steps.
        Section section = new CategorySection();
        return section;
    }

    /**
     * Creates the section for a specific section header
     * @param sectionId index of the section header (0 to 2)
     * @return a prepopulated section
     */
    public static Section createForHeader(int sectionId) {
        Section section = createSection();

        // A sectionId outside 0 to 2 matches no case, so the section comes back with titleRes left
        // at 0 and no steps.
        switch (sectionId) {
            case (0):
                section.populate(R.string.instruction_header_1, sectionId);
                break;
            case (1):
                section.populate(R.string.instruction_header_2, sectionId);
                break;
            case (2):
                section.populate(R.string.instruction_header_3, sectionId);
                break;
        }
        return section;
    }

    public void populate(int instruction, int sectionId) {
        // Only the title is stored here. Subclasses call this first and then add their steps.
        titleRes = instruction;
    }

}
