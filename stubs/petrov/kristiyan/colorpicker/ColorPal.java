// Stand-in for the colour item of the colour picker library (petrov.kristiyan.colorpicker, served
// by no registry here): a colour and whether it is the chosen one.
package petrov.kristiyan.colorpicker;

public class ColorPal {
    private final int color;
    private boolean check;

    public ColorPal(int color, boolean check) {
        this.color = color;
        this.check = check;
    }

    public int getColor() {
        return color;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isCheck() {
        return check;
    }
}
