package us.valvalia.graphingcalc;

import java.util.ArrayList;

import us.valvalia.graphingcalc.grid.GridContainer;
import us.valvalia.graphingcalc.math.ExpressionContainer;
import us.valvalia.graphingcalc.math.Point;

// This class contains the global application data, and is only stored in GraphingCalculator
public class AppData {

    // Stores all the currently-plotted points
    public ArrayList<Point> points = new ArrayList<>();

    // Stores all the currently-plotted expressions
    public ArrayList<ExpressionContainer> expressions = new ArrayList<>();

    // The GridContainer contains information on how to draw the grid
    public GridContainer gridContainer = new GridContainer();

}
