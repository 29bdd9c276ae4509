/*
 * Runs the sketch in this JVM through a subclass whose draw() wraps the real one and records
 * results as frames run. For each frame it records the player position. On frames that make a new
 * point it also records the generation time and the step between the two newest points. It counts
 * frames where the point and colour history did not shift by one slot, and frames where the camera
 * eye left the newest segment. The tests read these shared lists after the sketch stops looping,
 * except one that runs main in a separate JVM.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import processing.core.PApplet;
import processing.core.PVector;
import processing.opengl.PGraphicsOpenGL;

// Runs the sketch in this JVM for about 12 s (the track loops after 8 s) and checks what draw() computed.
class shaders_programTest {
  /**
   * Concurrent lists, because draw() fills them on the sketch's thread while the tests read them
   * on JUnit's thread.
   */
  static final List<Float> genTimes = new CopyOnWriteArrayList<>();
  static final List<int[]> steps = new CopyOnWriteArrayList<>();
  static final List<Integer> positions = new CopyOnWriteArrayList<>();
  static volatile int shiftErrors, cameraErrors;

  static final shaders_program sketch = new shaders_program() {
    @Override
    public void draw() {
      int[][] n = new int[501][], c = new int[501][];
      // The rows are copied before super.draw(), so the snapshot keeps the old values even if
      // draw() writes into the same arrays.
      for (int i = 0; i <= 500; i++) { n[i] = numbers[i].clone(); c[i] = colours[i].clone(); }
      float before = lastGen;
      super.draw();
      // After a new point, row i+1 must equal the old row i, meaning the whole history moved down
      // one slot.
      if (lastGen != before) {
        genTimes.add(lastGen);
        steps.add(new int[] {numbers[0][0] - n[0][0], numbers[0][1] - n[0][1], numbers[0][2] - n[0][2]});
        for (int i = 0; i < 500; i++)
          if (!Arrays.equals(numbers[i + 1], n[i]) || !Arrays.equals(colours[i + 1], c[i])) shiftErrors++;
      }
      // camera(): the eye is at the inverse camera matrix's origin, looking down -z of the camera space
      PGraphicsOpenGL pg = (PGraphicsOpenGL) g;
      PVector eye = pg.cameraInv.mult(new PVector(), null);
      if (!between(eye.x - 300, 0) || !between(eye.y, 1) || !between(eye.z, 2) || abs(pg.camera.m20 - 1) > 1e-4f) cameraErrors++;
      positions.add(player.position());
    }

    boolean between(float v, int axis) {
      // The slack scales with the segment length, so a=10 and b=30 give a slack of 2.5 and accept
      // values from 7.5 to 32.5.
      float a = numbers[1][axis], b = numbers[0][axis], slack = 0.1f * abs(b - a) + 0.5f;
      return v >= min(a, b) - slack && v <= max(a, b) + slack;
    }

    @Override
    public void exit() {} // would end this JVM with System.exit
  };

  @BeforeAll
  static void run() throws InterruptedException {
    PApplet.runSketch(new String[] {"shaders_program"}, sketch);
    Thread.sleep(12000);
    // Stopping the loop freezes the lists while the tests read them.
    sketch.noLoop();
  }

  @AfterAll
  static void stop() {
    sketch.minim.stop();
  }

  @Test
  void mainRunsAndQuitsByItselfAfter3Min21s() throws Exception {
    File log = File.createTempFile("shaders_program", ".log");
    long start = System.currentTimeMillis();
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "shaders_program").redirectErrorStream(true).redirectOutput(log).start();
    assertTrue(p.waitFor(300, TimeUnit.SECONDS));
    String out = Files.readString(log.toPath());
    assertEquals(0, p.exitValue(), out);
    // 201000 ms is the 3 min 21 s the test name requires, within the 300 s wait.
    assertTrue(System.currentTimeMillis() - start >= 201000);
    assertFalse(out.contains("Exception") || out.contains("Minim Error"), out);
  }

  @Test
  void pathGrowsEveryTenthOfASecondAndTheCameraFollowsIt() {
    assertTrue(genTimes.size() > 20, "points made: " + genTimes.size());
    // Each gap between points must exceed 100 ms, while the average gap must stay under 200 ms.
    for (int i = 1; i < genTimes.size(); i++) assertTrue(genTimes.get(i) - genTimes.get(i - 1) > 100);
    float mean = (genTimes.get(genTimes.size() - 1) - genTimes.get(0)) / (genTimes.size() - 1);
    assertTrue(mean < 200, "mean interval " + mean);
    assertEquals(0, shiftErrors);
    assertEquals(0, cameraErrors);
  }

  @Test
  void musicPlaysAndLoops() {
    assertTrue(sketch.player.isPlaying());
    int restarts = 0;
    // A position drop of more than 4000 ms counts as the track starting over.
    for (int i = 1; i < positions.size(); i++) if (positions.get(i) < positions.get(i - 1) - 4000) restarts++;
    assertTrue(positions.get(positions.size() - 1) > 0);
    assertTrue(restarts >= 1, "track restarted: " + positions);
  }

  @Test
  void kickMakesAFarJump() {
    // x counts only as a forward jump, while y and z count either way.
    assertTrue(steps.stream().anyMatch(s -> s[0] > 50 || Math.abs(s[1]) > 50 || Math.abs(s[2]) > 50));
  }
}
