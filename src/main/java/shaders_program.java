import ddf.minim.AudioListener;
import ddf.minim.AudioMetaData;
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.BeatDetect;

import processing.core.PApplet;
import processing.core.PFont;

public class shaders_program extends PApplet
{
  //-----------------VARIABLES-----------------
  PFont f; //Font
  //size
  int h;
  int w;
  int textheight;
  int drawtime;
  //angle
  float angle;
  //camera x y z
  int xx;
  int yy;
  int zz;
  // flash light position
  int hxx;
  int hyy;
  int hzz;
  // light x, y and z
  int clx;
  int cly;
  int clz;
  //-------RANDOM LINES------
  int nlx;//new light x for new points
  int nly;
  int nlz;
  int[][] numbers = new int[501][3];
  int[][] colours = new int[501][3];

  int llmulti; //multiplyer for the lines to enhance line avditude
  float kickSize;
  float snareSize;
  float hatSize;
  //-------MINIM------
  Minim minim;
  AudioPlayer player;
  AudioMetaData meta;
  BeatDetect beat;
  BeatListener bl;

  @Override
  public void settings() {
    fullScreen(P3D);
  }

  //-------MINIM CLASS------
  class BeatListener implements AudioListener
  {
      private BeatDetect beat;
      private AudioPlayer source;

      BeatListener(BeatDetect beat, AudioPlayer source)
      {
          this.source = source;
          this.source.addListener(this);
          this.beat = beat;
      }

      public void samples(float[] samps)
      {
          beat.detect(source.mix);
      }

      public void samples(float[] sampsL, float[] sampsR)
      {
          beat.detect(source.mix);
      }
  }
  //------------END--------------

  public void setup()
  {
    f =createFont("Arial",16,true);
    strokeWeight(8);
    lights();
    //camera/cordinates
    xx=30;
    yy=100;
    zz=30;
    hxx=10;
    hyy=10;
    hzz=10;
    llmulti=1;
    //-------HEIGHT AND WIDTH------
    h=height;
    w=width;
    textheight=12;
    //---AUDIO EQ DRAWING AND ANGLES----------
    drawtime=0;
    //----------RANDOM LINES CLEARING ARRAYS------
    for (int ii=499; ii>=0; ii--)
    {
      for (int c =0; c < 2; c++) {
        numbers[ii][c]=0;
      }
    }
    //---------MINIM-----
    minim = new Minim(this);
    player = minim.loadFile("music1.mp3");
    meta = player.getMetaData();
    beat = new BeatDetect(player.bufferSize(), player.sampleRate());
    beat.setSensitivity(5);
    player.loop();
    hatSize=16;
    snareSize=16;
    kickSize=16;
    bl = new BeatListener(beat, player);
  }
  float lastGen = 0;
  float genTime = 100;

  public void draw()
  {
    // Quits once the sketch has run 3 minutes 21 seconds (201000 ms).
    if(millis()>(3*60*1000)+21000){
      exit();
    }
    // Beat detection also runs in BeatListener on every audio buffer; this call re-checks the
    // current mix each frame.
    beat.detect(player.mix);
    //if no kick beat
    llmulti=1;
    //---------MINIM AND KICK BEAT DETECTION-----
    if ( beat.isKick() ) {
      llmulti=5;
    }
    background(255);

    pointLight(200, 60, 30, xx, yy, zz);
    //----------RANDOM LINES------
    if(millis()-lastGen>genTime){
      int lineRange = 50;

      // poisition for new lines
      if (llmulti<2) {
        // x only grows (0..50), so the path keeps drifting along positive x while y and z wander
        // both ways.
        nlx=numbers[0][0]+ round(random(lineRange));
        nly=numbers[0][1]+ round(random(-lineRange, + lineRange));
        nlz=numbers[0][2]+ round(random(-lineRange, + lineRange));
      } else {
        // On a kick the random step is multiplied by 5 and offset by 20 on each axis, so the path
        // jumps further.
        nlx=numbers[0][0]+20+ round(random(lineRange))*llmulti;
        nly=numbers[0][1]+20+ round(random(-lineRange, + lineRange))*llmulti;
        nlz=numbers[0][2]+20+ round(random(-lineRange, + lineRange))*llmulti;
      }

      //colour for line segments
      int llr = round(random(255));
      int llg = round(random(255));
      int llb = round(random(255));
      // shifts the old points and colours one place down the array
      for (int ii=499; ii>=0; ii--)
      {
        numbers[ii+1][0]=numbers[ii][0]; //x
        numbers[ii+1][1]=numbers[ii][1]; //y
        numbers[ii+1][2]=numbers[ii][2]; //z

        colours[ii+1][0]=colours[ii][0]; //colour
        colours[ii+1][1]=colours[ii][1]; //colour
        colours[ii+1][2]=colours[ii][2]; //colour
      }

      // creates the new point at the start of the array
      numbers[0][0]=nlx;
      numbers[0][1]=nly;
      numbers[0][2]=nlz;

      //put the new colours in the colour array
      colours[0][0]=llr;
      colours[0][1]=llg;
      colours[0][2]=llb;
      lastGen = millis();
    }
    // plots all the line segments
    for (int ii=0; ii < 500; ii++)
    {

      stroke(colours[ii][0], colours[ii][1], colours[ii][2]);
      line(numbers[ii][0], numbers[ii][1], numbers[ii][2], numbers[ii+1][0], numbers[ii+1][1], numbers[ii+1][2]);
    }
    // Camera target slides from the previous head point to the newest one over genTime ms; e.g. 50
    // ms after a new point the fraction is 50/100 = 0.5, halfway. The fraction passes 1 if a frame
    // is late, overshooting past the head.
    float vx = lerp(numbers[1][0],numbers[0][0],(millis()-lastGen)/genTime);
    float vy = lerp(numbers[1][1],numbers[0][1],(millis()-lastGen)/genTime);
    float vz = lerp(numbers[1][2],numbers[0][2],(millis()-lastGen)/genTime);

    // Eye sits 300 units along x from the target, looking back down the path.
    camera(vx+300, vy, vz,  // eyeX, eyeY, eyeZ
    vx,vy,vz, // centerX, centerY, centerZ
    0.0f, 1.0f, 0.0f); // upX, upY, upZ
  }

  public static void main(String[] args)
  {
    String[] a = {"shaders_program"};
    if(args != null)
      PApplet.main(concat(a, args));
    else
      PApplet.main(a);

  }
}
