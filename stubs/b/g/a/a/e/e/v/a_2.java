// Stand-in for DBFlow 4's IProperty (shrunk name): something a query selects.
package b.g.a.a.e.e.v;

public interface a_2 {
    String getQuery();
}
