package app.quiz;

public class SyncHelper {

  /**
   * Cached after the first successful b() call.
   */
  public static c.c.b.o.i service;

  public static c.c.b.o.e getRootRef() {
    c.c.b.o.i service = getService();
    service.a();
    return new c.c.b.o.e(service.c_4, c.c.b.o.y.m.f);
  }

  public static c.c.b.o.i getService() {
    // If b() throws, null is returned and the next call tries again. If only a(true) throws, the
    // instance is kept.
    if (service == null) try {
      service = c.c.b.o.i.b();
      service.a(true);
    } catch (Exception e) {
      // setup failures are ignored; the instance obtained so far is returned
    }
    return service;
  }
}
