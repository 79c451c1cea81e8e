/*
 * Plays an animation from one picture that holds a grid of frames. init reads the applet
 * parameters and picks the grid geometry for the camera model. The thread started by start waits
 * for the picture, then walks the grid, setting left and top so that paint scales that part of the
 * picture to the whole applet. timer decides which thread may keep running, while ready and failed
 * choose what paint draws. A click opens the URL parameter, or else the picture itself.
 */
import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;

public class animator9 extends Applet implements Runnable, MouseListener {

	private Image image;
	/**
	 * Frames start at startx,starty, advance by stepx and stepy, and stop before maxx and maxy;
	 * rewindx is the first column of the reverse pass, tag picks column corrections, and
	 * left,top,width,height is the source rectangle that paint copies.
	 */
	private int startx,starty,maxy,stepy,maxx,stepx,rewindx,tag,top,left,width,height,bounce,camera;
	private String picture;
	/**
	 * rotated picks how grid positions map onto the picture; sw, sh and sf are the frame width,
	 * height and count of camera 12; temp serves only the width/height swap.
	 */
	private int rotated, temp, sw, sh, sf;
	private long delay, loopdelay;
	private boolean ready, failed;
	private String hyperlink, target;
	private Dimension appletsize;

	Thread timer;


	public void init() {
		/* Get user specified parameters */
		try {
			// A missing or non-numeric parameter makes parseInt throw, so each numeric parameter
			// falls back to the value set in its catch.
			camera = Integer.parseInt(getParameter("CameraModel"));
		} catch (Exception ex) {
			camera = 0;
		}
		picture = getParameter("Picture");
		try {
	        	delay = Long.parseLong(getParameter("FrameDelay"));
		} catch (Exception ex) {
			delay = 200;
		}
		try {
			loopdelay = Long.parseLong(getParameter("LoopDelay"));
		} catch (Exception ex) {
			loopdelay = 0;
		}
		try {
			bounce = Integer.parseInt(getParameter("BackAndForth"));
		} catch (Exception ex) {
			bounce = 0;
		}
		try {
			rotated = Integer.parseInt(getParameter("Rotated"));
		} catch (Exception ex) {
			rotated = 0;
		}
		try {
			sw = Integer.parseInt(getParameter("SW"));
		} catch (Exception ex) {
			sw = 0;
		}
		try {
			sh = Integer.parseInt(getParameter("SH"));
		} catch (Exception ex) {
			sh = 0;
		}
		try {
			sf = Integer.parseInt(getParameter("SF"));
		} catch (Exception ex) {
			sf = 0;
		}
		/* Get hyperlink info */
		try {
			hyperlink = getParameter("URL");
			// A missing parameter makes getParameter return null, so length() throws and the catch
			// leaves hyperlink null, as an empty value does.
			if (hyperlink.length() == 0) {
				hyperlink = null;
			}
		} catch (Exception ex) {
			hyperlink = null;
		}
		try {
			target = getParameter("Target");
			if (target.length() == 0) {
				target = "_self";
			}
		} catch (Exception ex) {
			target = "_self";
		}
		appletsize = getSize();
		// A custom camera with no frame height or count has no grid to walk: it is shown as an unknown one.
		if (camera == 12 && (sh <= 0 || sf <= 0)) camera = 0;

	      // frame grid layout of the picture for each camera model
	      switch (camera) {
	      case 1:
	         startx=48; starty=36; maxy=400; stepy=144; maxx=500; stepx=192; rewindx=432;
	         tag=0; width=160; height=120;
	      	break;
	      case 2:
	         // Rows 0, 240, 480 (720 reaches maxy 700) and columns 0, 320, 640 (960 reaches maxx
	         // 900) give nine frames, and rewindx 640 is the last column, so the reverse pass
	         // starts where the forward one ended.
	         startx=0; starty=0; maxy=700; stepy=240; maxx=900; stepx=320; rewindx=640;
	         tag=0; width=320; height=240;
	      	break;
	      case 3:
	         startx=0; starty=6; maxy=400; stepy=162; maxx=600; stepx=218; rewindx=432;
	         tag=1; width=208; height=150;
	      	break;
	      case 4:
	         startx=0; starty=6; maxy=400; stepy=162; maxx=600; stepx=213; rewindx=426;
	         tag=0; width=213; height=150;
	      	break;
	      case 5:
	         startx=16; starty=44; maxy=1000; stepy=240; maxx=1200; stepx=320; rewindx=976;
	         tag=0; width=288; height=216;
	      	break;
	      case 6:
	         startx=8; starty=6; maxy=400; stepy=120; maxx=500; stepx=160; rewindx=488;
	         tag=0; width=144; height=108;
	      	break;
	      case 7:
	         startx=0; starty=0; maxy=1100; stepy=300; maxx=1500; stepx=400; rewindx=1200;
	         tag=0; width=400; height=300;
	      	break;
	      case 8:
	         startx=4; starty=0; maxy=700; stepy=257; maxx=1000; stepx=340; rewindx=686;
	         tag=2; width=334; height=254;
	      	break;
	      case 9:
	         startx=0; starty=0; maxy=400; stepy=120; maxx=600; stepx=160; rewindx=480;
	         tag=0; width=160; height=120;
	      	break;
	      case 10:
	         startx=0; starty=0; maxy=700; stepy=192; maxx=1000; stepx=256; rewindx=768;
	         tag=0; width=256; height=192;
	      	break;
	      case 11:
	         startx=0; starty=0; maxy=400; stepy=120; maxx=600; stepx=160; rewindx=480;
	         tag=0; width=160; height=120;
	      	break;
	      case 12: // custom camera
	         // With sh=100 and sf=3, maxy is 299, so rows 0, 100 and 200 are shown, and maxx=1
	         // with stepx=2 keeps the single column 0; rotated is cleared so the swap below does
	         // not apply.
	         startx=0; starty=0; maxy=sh*sf-1; stepy=sh; maxx=1; stepx=2; rewindx=0;
	         tag=0; width=sw; height=sh; rotated=0;
	      	break;
	      case 13:
	         startx=4; starty=6; maxy=400; stepy=160; maxx=600; stepx=212; rewindx=428;
	         tag=0; width=203; height=147;
	      	break;
	      case 14:
	         startx=8; starty=6; maxy=700; stepy=256; maxx=1000; stepx=340; rewindx=688;
	         tag=0; width=328; height=244;
	      	break;
	      case 15:
	         startx=0; starty=0; maxy=1500; stepy=384; maxx=2000; stepx=512; rewindx=1536;
	         tag=0; width=512; height=384;
	      	break;
	      case 16:
	         startx=52; starty=32; maxy=400; stepy=146; maxx=500; stepx=188; rewindx=428;
	         tag=0; width=160; height=120;
	      	break;
	      case 17:
	         startx=0; starty=0; maxy=500; stepy=150; maxx=800; stepx=226; rewindx=678;
	         tag=0; width=216; height=150;
	      	break;
	      case 18:
	         startx=0; starty=0; maxy=1000; stepy=300; maxx=1700; stepx=452; rewindx=1356;
	         tag=0; width=320; height=244;
	      	break;
        case 0:
			default: 
				// Unknown or zero camera: the frame is empty and repaints come only every 9999 ms.
				// As in case 12, maxx=1 and stepx=2 (and maxy=1, stepy=2) give one frame at 0,0.
				width=0;height=0;delay=9999;maxy=1;stepy=2;maxx=1;stepx=2;
	      	break;
	      }

	      	// A rotated value other than 1 or 2 still swaps here, but rotate_map then leaves
	      	// positions unmapped.
	      	if (rotated != 0) {
	      		temp = height;
	      		height = width;
	      		width = temp;
	      	}

	      	image = getImage(getDocumentBase(), picture);
	      	showStatus("Loading Image...");
			addMouseListener(this);
	}

	public void paint(Graphics g) {
			if (failed) {
				// The picture failed to load: only the error message is shown.
				g.clearRect(0,0,width,height);
				g.drawString("Error loading image.",5,13);
				return;
			}
	      	// The source rectangle is scaled to the full applet size, with the background colour
	      	// behind transparent pixels.
	      	g.drawImage(image, 0,0, appletsize.width, appletsize.height, 
	      		left, top, left+width, top+height, getBackground(), this);
			if (!ready) {
				g.clearRect(0,0,110,32);
				g.drawString("Animator-9 v3.6",5,13);
				g.drawString("Loading Image...",5,25);
			}
	        Toolkit.getDefaultToolkit().sync();
	}

	public void start() {
		// Each start makes a new thread; an older one sees that timer no longer equals itself and
		// leaves its loop.
		timer = new Thread(this);		// create a new animation thread
		timer.start();
	}

	public void stop() {
		timer = null;
	}   

	public void run() {
		int ii,jj,kk;
		boolean firstTime;
		
		Thread me = Thread.currentThread();

		// After a successful load a later start skips the wait and goes straight to the loop.
		if (!ready) {
			// Sets left and top to the first frame so the loading overlay is drawn over it.
			rotate_map(startx,starty);
			repaint();									// repaint map on window

			MediaTracker tracker = new MediaTracker(this);    			/* tracks the loading of the image */
			tracker.addImage(image, 0);									/* register the image with id 0 */
			try {
			    tracker.waitForID(0);									/* this pause the running thread and wait for image */
			    // An interrupt leaves ready false, so it is handled like a load error.
			    ready = !tracker.isErrorAny();		
			} catch (InterruptedException e) {							/* interrupted while waiting */
			}

			if (!ready) {												/* if the image fail to load */
				stop();
				failed = true;											// paint draws the error message from now on
				repaint();
				return;
			}
		}
		
		// stop() sets timer to null and start() replaces it. Either way this thread ends before its next frame.
		while (timer == me) {
			// Rows are outer and columns inner, each row restarting at startx; firstTime is reset
			// on every cycle for the reverse pass.
			for (firstTime=true,ii=startx,jj=starty;jj<maxy && timer == me;jj+=stepy) {
				for (kk=ii;kk<maxx && timer == me;kk+=stepx) {
					// With tag 1 (camera 3) columns 0, 218, 436 become 0, 218, 432; with tag 2
					// (camera 8) 344 becomes 346, so the next column is 686 instead of 684.
					if (tag == 1) {
						if (kk > 430) kk=432;
					} else if (tag == 2 && kk == 344) kk+=2;
					rotate_map(kk,jj);
					repaint();
					try{Thread.currentThread().sleep(delay);}catch(InterruptedException e){}
				}
			}
			// BackAndForth=1 plays the frames back in reverse with no loopdelay; otherwise the
			// loop pauses loopdelay ms before restarting.
			if (bounce == 1) {
				// After the forward loop jj is one step past the last row, so the first
				// subtraction returns to it.
				for (jj-=stepy;jj>=0 && timer == me;jj-=stepy) {
					for (kk=rewindx;kk>=0 && timer == me;kk-=stepx) {
						// Reverse columns mirror the forward ones: for camera 3 they run 432, then
						// 214 set to 218, then 0; for camera 8 they run 686, 346, then 6 set to 4.
						if (tag == 1) {
							if (kk == rewindx-stepx) kk=218;
						} else if (tag == 2 && kk == 6) kk=4;
						// The start frame is skipped because the next forward pass shows it first.
						if (kk==startx && jj==starty) continue;
						// The first reverse frame is the last forward frame's position, so it is
						// skipped rather than shown twice.
						if (firstTime) { firstTime=false; continue; }
						rotate_map(kk,jj);
						repaint();
						try{Thread.currentThread().sleep(delay);}catch(InterruptedException e){}
					}
				}
			} else try{Thread.currentThread().sleep(loopdelay);}catch(InterruptedException e){}
		}
	}
	/**
	 * rotated 1 mirrors across the picture width, e.g. x=160, y=120 with a 360-wide picture and
	 * width 120 gives left 120, top 160; rotated 2 mirrors across the height; any other value uses
	 * x,y unchanged.
	 */
	private void rotate_map(int x, int y)
	{
		int ww, hh;
		switch(rotated) {
		case 1:
			ww=image.getWidth(null);
			left = ww - y - width;
			top = x;
			break;
		case 2:
			hh=image.getHeight(null);
			left = y;
			top = hh - x - height;
			break;
		case 0:
		default:
			left = x;
			top = y;
			break;
		}
	}
	/**
	 * Calling paint directly skips the default clear of the applet, so each frame replaces the
	 * last with no blank in between.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public String getAppletInfo() {
		return "Title: Animator-9 (Java Applet) Author: Jane Doe\n";
	}

	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseExited(MouseEvent evt) {
		showStatus("");
	}
	public void mouseEntered(MouseEvent evt) {
		showStatus((hyperlink==null) ? "Click to load picture" : hyperlink);
	}
	public void mouseClicked(MouseEvent evt) {
		URL u = null;
		try {
			if (hyperlink == null) {
				// With no URL parameter, the picture resolved against the page address is opened.
				u = new URL(getDocumentBase(), picture);
			} else {
				u = new URL(hyperlink);
			}
			// A malformed URL lands in the empty catch, so the click does nothing.
			getAppletContext().showDocument(u, target);
		} catch (MalformedURLException e) {}
	}
}
