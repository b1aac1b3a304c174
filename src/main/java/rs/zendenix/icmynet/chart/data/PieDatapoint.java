/*
 * Holds one pie slice: a label and a value fixed at construction, a selection flag that can be set
 * or toggled, and a user object that is only stored and returned. The shorter constructors start
 * the slice unselected; the two-argument one also leaves the user object null.
 */
package rs.zendenix.icmynet.chart.data;

public class PieDatapoint {
    private String label;
    /**
     * Boxed Double, so the value may be null; toString then prints null for it.
     */
    private Double value;
    private boolean selected;
    /**
     * Never read or changed by this class apart from its getter and setter.
     */
    private Object userObject;

    public PieDatapoint(String label, Double value) {
        this(label, value, false, null);
    }  // end constructor

    public PieDatapoint(String label, Double value, Object userObject) {
        this(label, value, false, userObject);
    }  // end constructor

    public PieDatapoint(String label, Double value, boolean selected, Object userObject) {
        this.label = label;
        this.value = value;
        this.selected = selected;
        this.userObject = userObject;
    }  // end constructor

    public String getLabel() {
        return label;
    }  // end getLabel

    public Double getValue() {
        return value;
    }  // end getValue

    public boolean isSelected() {
        return selected;
    }  // end isSelected

    public Object getUserObject() {
        return userObject;
    }  // end getUserObject

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }  // end setUserObject

    public void setSelected(boolean selected) {
        this.selected = selected;
    }  // end setSelected

    /**
     * Flips the flag, so two calls restore the original state.
     */
    public void toggleSelected() {
        this.selected = !selected;
    }  // end toggleSelected

    @Override
    public String toString() {
        // E.g. label Sales and value 12.5 give "Sales: 12.5".
        return label + ": " + value;
    }  // end toString
}  // end class PieDatapoint
