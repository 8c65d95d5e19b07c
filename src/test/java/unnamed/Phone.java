package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/*
  Test helper: a headless MicroEmulator phone, so that Canvas, Font, Image and
  RecordStore work in plain JUnit tests (run with -Djava.awt.headless=true).
  Does what org.microemu.app.Headless.main does, minus starting a MIDlet:
  new Headless() builds the emulator (a Common with a no-UI EmulatorContext)
  and registers it with MIDletBridge; initParams then loads the default device
  (org/microemu/device/default/device.xml, 176x220) into DeviceFactory and
  uses an in-memory record store.
*/
public final class Phone {

  public static synchronized void init() {
    // Builds the emulator only once per JVM; synchronized so concurrent first calls cannot build
    // two.
    if (DeviceFactory.getDevice() != null)
      return;
    new Headless();
    Common emulator = (Common) MIDletBridge.getMicroEmulator();
    DeviceEntry device = new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false);
    // "--rms memory" keeps record stores in memory, so nothing persists between runs. A failed
    // setup throws instead of leaving tests half-wired.
    if (!emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")), device, J2SEDevice.class)
        || DeviceFactory.getDevice() == null)
      throw new IllegalStateException("MicroEmulator device not initialised");
  }
}
