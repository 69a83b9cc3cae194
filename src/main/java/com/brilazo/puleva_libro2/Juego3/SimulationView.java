/*
 * Turns sideways tilt of the device into a small acceleration that moves a correct-answer ball and
 * a wrong-answer ball inside ParticleSystemballs, and pans a background bitmap to match. Init
 * builds the scale factors and bitmaps, and NewGame rebuilds the particles and registers for
 * accelerometer events. onSensorChanged only stores the latest X reading, while onDraw consumes it
 * every frame, runs the Verlet step, checks how near each ball is to the principal particle,
 * draws, and reposts itself every 10 ms. When the correct ball gets close enough, ReiniciarValores
 * clears Continuar, stops the sensor, slides the wrong ball and the background back, and triggers
 * a victory sound. The sound paths post runnableNextGame, which waits for inPosition before
 * calling pa.siguienteGame.
 */
package com.brilazo.puleva_libro2.Juego3;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TimingLogger;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.brilazo.extendedviews.BitmapRotate;
import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

public class SimulationView extends View implements SensorEventListener {

    /**
     * Paint used only by Fadebitmaps. Its alpha is lowered from currentAlpha a little on each
     * frame while fadeout is set.
     */
    private Paint alphaPaint = new Paint();
    /**
     * Drops by ALPHA_STEP per faded frame, so 255 reaches zero after 32 frames (255 - 8*32 = -1).
     * It is reset to 255 only by the first-frame branch of onDraw.
     */
    private int currentAlpha = 255;
    private static final int FADE_MILLISECONDS = 300;
    private static final int FADE_STEP = 10;
    private static final int ALPHA_STEP = 8;
    /**
     * Every constructor casts the context to MainActivity, so this view must be inflated by that
     * activity or the cast throws ClassCastException.
     */
    MainActivity p;
    Juego3_Telasabes pa;
    // diameter of the balls in meters
    private static final float sBallDiameter2 = 0.03f * 0.03f;
    /**
     * Ball size in meters. It scales the ball bitmaps, shrinks the movement bounds and sets the
     * hit distance in DinsRangCorrecte (0.7 * 0.03 = 0.021 m).
     */
    private static float sBallDiameter = 0.03f;
    // friction of the virtual table and air
    private static final float sFriction = 0.05f;
    /**
     * Step in meters by which PosDefault and ReiniciarValores slide a ball toward its target, set
     * in Init as xdpi / 1e6. At 320 dpi that is 0.00032 m per frame.
     */
    float movimiento;
    public boolean vistacreada = false;
    private Sensor mAccelerometer;
    private ParticleSystemballs mParticleSystem;
    private long mSensorTimeStamp;
    private long mCpuTimeStamp;
    /**
     * Angle in degrees applied by agitarincorrecta. moverangulo moves it by 2 per call and
     * reverses outside the -5..5 range, so it swings between -6 and 6.
     */
    public int angulofalsa = 0;
    public boolean direccionfalsaderecha = false;
    /**
     * While true, the next onDraw snaps both balls to their start positions instead of simulating.
     * It is set again by NewGame and by every ParticleSystemballs constructor.
     */
    Boolean first = true;
    int rangominangulofalsa = -5;
    int rangomaxangulofalsa = 5;
    boolean esperarotacion = false;
    private float mXDpi;
    private float mYDpi;
    private float mMetersToPixelsX;
    private float mMetersToPixelsY;
    /**
     * Ball images scaled to sBallDiameter converted to pixels. They are replaced on each NewGame
     * and by ScaleOutCorrecto.
     */
    private Bitmap mBitmapcorrecte;
    private Bitmap mBitmapfalse;
    /**
     * Background bitmap that doDrawRunning pans. It is made 1.3 times wider than the resource so
     * there is room to scroll horizontally.
     */
    private Bitmap mWood;
    /**
     * Pixel position of a ball at 0 m, set in onSizeChanged. X grows to the right, and Y is
     * subtracted so positive meters move upward.
     */
    private float mXOrigin;
    private float mYOrigin;
    /**
     * Latest accelerometer reading along the screen's X axis, already remapped for the display
     * rotation.
     */
    private float mSensorX;
    Paint paintcorrecte = new Paint();
    Paint paintfalsa = new Paint();
    boolean drawOn = false;
    /**
     * soundfalse and lastnowfalse stop the wrong-answer sound from replaying on every frame while
     * the wrong ball stays in range.
     */
    boolean soundfalse = false;
    long lastnowfalse = 0;
    private float posicioInicial = 0;
    /**
     * Becomes true once DinsRangFalsa reports the wrong ball near the principal particle. It makes
     * updatePositions push that ball with double, reversed force, and PosDefault sets it back to
     * false.
     */
    private boolean MoureFalsa = false;
    private boolean MoureCorrecta = false;
    private boolean firstdraw = true;
    /**
     * Gate for the whole round. While true, tilt input moves the balls. ReiniciarValores and
     * Sonidovictoria clear it, and runnableNextGame sets it again after the next game starts.
     */
    private boolean Continuar = true;
    private boolean tocarIncorrecto = false;
    // Posicions finals de les boles
    private static float posicioFalsa = -0.04f;
    private static float posicioPrincipal = 0f;
    private static float posicioCorrecte = 0.04f;
    boolean fadeout = false;
    /**
     * Background offset that centres mWood on the canvas, computed on the first doDrawRunning.
     * mBGFarMoveX/Y hold the current offset, which is panned by tilt and moved back toward this
     * centre.
     */
    private float CentroX;
    private float CentroY;
    private float mBGFarMoveX = 0f;
    private float mBGFarMoveY = 0f;
    boolean victory = false;
    /**
     * Half the usable width and height in meters, set in onSizeChanged.
     * Particle.resolveCollisionWithBounds clamps positions to these, with 20% extra room on X.
     */
    private float mHorizontalBound;
    private float mVerticalBound;
    //Restes que es sumaran a margenAncho i margenAlto, per calcular el limit d'estavarjat a l'esquerra, derecha, dalt i abaix .
    private static final float margenAncho = 0;
    private static final float margenAlto = 0;
    // timestamp and dt of the last sensor event
    private long mLastT;
    private float mLastDeltaT;
    /**
     * Set by startSimulation. onSensorChanged ignores events until it is true, and stopSimulation
     * leaves it set.
     */
    boolean started = false;
    /**
     * Set by the ReiniciarValores runnable once the wrong ball and the background are back in
     * place. runnableNextGame waits on it.
     */
    boolean inPosition = false;

    Handler handlerNextGame = new Handler();
    /**
     * Polls on the UI thread every 200 ms until inPosition is true, then advances the game and
     * reopens the round. Each caller removes pending copies before posting, so only one poll chain
     * runs at a time.
     */
    private Runnable runnableNextGame = new Runnable() {
        @Override
        public void run() {
            Log.d("AlaDelta", "runnableNextGame");
            p.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (inPosition) {
                        pa.siguienteGame();
                        Continuar = true;
                        handlerNextGame.removeCallbacks(runnableNextGame);
                    } else {
                        handlerNextGame.postDelayed(runnableNextGame, 200);
                    }
                }
            });
        }
    };


    public SimulationView(Context context) {
        super(context);
        p = (MainActivity) context;
    }

    public SimulationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        p = (MainActivity) context;
    }

    public SimulationView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

        p = (MainActivity) context;
    }

    /**
     * Does everything only when pa.principal is 1. Converts the display's dpi into pixels per
     * meter (for example 320 dpi / 0.0254 gives about 12598 px/m, so a 0.03 m ball is about 377
     * px) and loads the images for the chosen question. It must run before NewGame, which reuses
     * these scale factors.
     */
    public void Init(Juego3_Telasabes pa1) {
        Log.d("SimulationView", "Init");
        pa = pa1;

        if (pa.principal == 1) {
            mAccelerometer = pa.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            DisplayMetrics dm = new DisplayMetrics();
            p.getWindowManager().getDefaultDisplay().getMetrics(dm);
            mXDpi = dm.xdpi;
            mYDpi = dm.ydpi;
            mMetersToPixelsX = mXDpi / 0.0254f;
            mMetersToPixelsY = mYDpi / 0.0254f;

            // Extra-large tablets draw at double scale, which makes the balls twice as big and
            // shrinks the bounds in meters.
            if (AppUtils.isTablet && AppUtils.isXLargeScreen) {
                mMetersToPixelsX *= 2;
                mMetersToPixelsY *= 2;
            }

            // Create the particle system holding the three balls
            mParticleSystem = new ParticleSystemballs();


            movimiento = mXDpi / (1000f * 1000f);


            Log.v("SimulationView", "Init mMetersToPixelsX= " + mMetersToPixelsX);
            Log.v("SimulationView", "Init mMetersToPixelsY= " + mMetersToPixelsY);
            Log.v("SimulationView", "Init sBallDiameter= " + sBallDiameter);

            // Resource ids come from the entry of pa.listrespostes at index pa.preguntaescollida,
            // one image for the correct ball and one for the wrong ball.
            Bitmap ball_correcte = BitmapFactory.decodeResource(getResources(), pa.listrespostes.get(pa.preguntaescollida).getImgcorrecte());
            Bitmap ball_false = BitmapFactory.decodeResource(getResources(), pa.listrespostes.get(pa.preguntaescollida).getImgincorrecte());
            final float dstWidth = (sBallDiameter * mMetersToPixelsX);
            final float dstHeight = (sBallDiameter * mMetersToPixelsY);

            mBitmapcorrecte = Bitmap.createScaledBitmap(ball_correcte, (int) dstWidth, (int) dstHeight, true);
            mBitmapfalse = Bitmap.createScaledBitmap(ball_false, (int) dstWidth, (int) dstHeight, true);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            // The background is decoded as RGB_565 with dithering, which halves its memory
            // compared with ARGB_8888. This works because it needs no transparency.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            mWood = BitmapFactory.decodeResource(getResources(), R.drawable.juego3_fondo, opts);
            mWood = Bitmap.createScaledBitmap(mWood, (int) (mWood.getWidth() * 1.3), mWood.getHeight(), true);

            // vistacreada gates both onSizeChanged and the simulation branch of onDraw, so sizes
            // and bitmaps must exist before it is set.
            vistacreada = true;
            invalidate();

        }


    }

    /**
     * Starts a new round: new particles, new answer images and cleared integrator timing, so the
     * first two frames after this only record times. It ends by registering the sensor listener.
     */
    public void NewGame(Juego3_Telasabes pa1) {
        Log.d("SimulationView", "newgame");
        pa = pa1;

        if (pa.principal == 1) {

            mParticleSystem = new ParticleSystemballs();

            Bitmap ball_correcte = BitmapFactory.decodeResource(getResources(), pa.listrespostes.get(pa.preguntaescollida).getImgcorrecte());
            Bitmap ball_false = BitmapFactory.decodeResource(getResources(), pa.listrespostes.get(pa.preguntaescollida).getImgincorrecte());
            final float dstWidth = (sBallDiameter * mMetersToPixelsX);
            final float dstHeight = (sBallDiameter * mMetersToPixelsY);
            mBitmapcorrecte = Bitmap.createScaledBitmap(ball_correcte, (int) dstWidth, (int) dstHeight, true);
            mBitmapfalse = Bitmap.createScaledBitmap(ball_false, (int) dstWidth, (int) dstHeight, true);

            // Forces onDraw to place the balls at their start positions on the next frame.
            first = true;
            vistacreada = true;
            mLastT = 0;
            mLastDeltaT = 0;
            startSimulation();
        }

    }

    public void startSimulation() {
        // SENSOR_DELAY_UI delivers events at a rate suitable for the UI. The returned flag only
        // reports whether registration succeeded.
        Boolean correcto = pa.mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        Log.d("AlaDelta", "startSimulation correcto= " + correcto);
        started = true;
    }

    public void stopSimulation() {
        Log.d("AlaDelta", "stopSimulation");
        // Only unregisters the listener. started stays true, and mSensorX keeps its last value
        // until onDraw clears it.
        pa.mSensorManager.unregisterListener(this);
    }

    public void finishSimulation() {
        Log.d("AlaDelta", "finishSimulation");
        // Cancels any pending advance to the next game. It leaves the sensor listener alone.
        if (handlerNextGame != null)
            handlerNextGame.removeCallbacks(runnableNextGame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // compute the origin of the screen relative to the origin of
        // the bitmap
        if (vistacreada) {
            // Centres a ball horizontally and puts it at 90% of the free vertical space. Only the
            // second assignment of each pair has effect, and the two bitmaps share one size.
            mXOrigin = (w - mBitmapcorrecte.getWidth()) * 0.5f;
            mXOrigin = (w - mBitmapfalse.getWidth()) * 0.5f;
            mYOrigin = (h - mBitmapcorrecte.getHeight()) * 0.9f;
            mYOrigin = (h - mBitmapfalse.getHeight()) * 0.9f;
            // The bound is half the visible size in meters minus one ball diameter. For example,
            // 1080 px at 12598 px/m gives (0.0857 - 0.03) * 0.5, about 0.028 m.
            mHorizontalBound = ((w / mMetersToPixelsX - sBallDiameter)) * 0.5f * (1 + margenAncho);
            mVerticalBound = ((h / mMetersToPixelsY - sBallDiameter)) * 0.5f * (1 + margenAlto);


            Log.v("SimulationView", "onSizeChanged mHorizontalBound= " + mHorizontalBound);
            Log.v("SimulationView", "onSizeChanged mVerticalBound= " + mVerticalBound);
            Log.v("SimulationView", "onSizeChanged sBallDiameter= " + sBallDiameter);
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.i("AlaDelta", "onSensorChanged started= " + started);
        if (started) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                Log.i("AlaDelta", "(event.sensor.getType() != Sensor.TYPE_ACCELEROMETER");
                return;
            }
            // Remaps the raw axes so mSensorX always follows the screen's X axis. ROTATION_90 uses
            // -values[1], ROTATION_180 uses -values[0], and so on.
            switch (pa.mDisplay.getRotation()) {
                case Surface.ROTATION_0:
                    mSensorX = event.values[0];
                    break;
                case Surface.ROTATION_90:
                    mSensorX = -event.values[1];
                    break;
                case Surface.ROTATION_180:
                    mSensorX = -event.values[0];
                    break;
                case Surface.ROTATION_270:
                    mSensorX = event.values[1];
                    break;
            }
            Log.i("AlaDelta", "mSensorX= " + mSensorX);
            // Stores the sensor and CPU times together so onDraw can estimate the current time on
            // the sensor clock.
            mSensorTimeStamp = event.timestamp;
            mCpuTimeStamp = System.nanoTime();
        }
    }

    /**
     * Moves each ball one movimiento step toward its target, clamping so it never overshoots, and
     * moves the background one dpi/100 step toward its centre. onDraw calls it every frame while
     * there is no tilt, so the balls drift back gradually. It also clears MoureFalsa and rotates
     * pa.relMaxi back to 0.
     */
    void PosDefault() {
        Log.d("AlaDelta", "PosDefault= ");
        MoureFalsa = false;

        pa.startAnimationRotar(pa.relMaxi, 0f);
        if (mParticleSystem.getPosX(pa.correcte) != posicioCorrecte) {
            float termino = 0;

            if (mParticleSystem.getPosX(pa.correcte) < posicioCorrecte) {
                termino = mParticleSystem.getPosX(pa.correcte) + movimiento;
                if (termino > (posicioCorrecte)) {
                    termino = (posicioCorrecte);
                }
            } else {
                termino = mParticleSystem.getPosX(pa.correcte) - movimiento;
                if (termino < (posicioCorrecte)) {
                    termino = (posicioCorrecte);
                }
            }


            mParticleSystem.SetPosX(pa.correcte, termino);

        }

        if (mParticleSystem.getPosY(pa.correcte) != 0) {
            float termino = 0;

            if (mParticleSystem.getPosY(pa.correcte) < 0) {
                termino = mParticleSystem.getPosY(pa.correcte) + movimiento;
                if (termino > 0) {
                    termino = 0;
                }
            } else {
                termino = mParticleSystem.getPosY(pa.correcte) - movimiento;
                if (termino < 0) {
                    termino = 0;
                }
            }


            // Both balls take the correct ball's new Y, so they return to the baseline together.
            mParticleSystem.SetPosY(pa.correcte, termino);
            mParticleSystem.SetPosY(pa.falsa, termino);

        }
        if (mParticleSystem.getPosX(pa.falsa) != posicioFalsa) {
            float termino = 0;

            if (mParticleSystem.getPosX(pa.falsa) < posicioFalsa) {

                termino = mParticleSystem.getPosX(pa.falsa) + movimiento;
                if (termino > posicioFalsa) {
                    termino = posicioFalsa;
                }

            } else {

                termino = mParticleSystem.getPosX(pa.falsa) - movimiento;
                if (termino < posicioFalsa) {
                    termino = posicioFalsa;
                }
            }


            mParticleSystem.SetPosX(pa.falsa, termino);

        }

        if (mParticleSystem.getPosX(pa.principal) != posicioPrincipal) {
            float termino = 0;

            if (mParticleSystem.getPosX(pa.principal) < posicioPrincipal) {
                termino = mParticleSystem.getPosX(pa.principal) + movimiento;
                if (termino > posicioPrincipal) {
                    termino = posicioPrincipal;
                }

            } else {
                termino = mParticleSystem.getPosX(pa.principal) - movimiento;

                if (termino < posicioPrincipal) {
                    termino = posicioPrincipal;
                }
            }


            mParticleSystem.SetPosX(pa.principal, termino);

        }


        // move the background one step towards its centre
        if (CentroX > mBGFarMoveX + (mXDpi / 100)) {
            mBGFarMoveX += mXDpi / 100;
        } else if (CentroX < mBGFarMoveX - (mXDpi / 100)) {
            mBGFarMoveX -= mXDpi / 100;
        }
        if (CentroY > mBGFarMoveY + (mYDpi / 100)) {
            mBGFarMoveY += mYDpi / 100;
        } else if (CentroY < mBGFarMoveY - (mYDpi / 100)) {
            mBGFarMoveY -= mYDpi / 100;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        long now;
        // The first frame after a new particle system puts both balls at their targets with
        // previous positions at 0. It draws them and the background without running physics, and
        // resets the fade.
        if (first) {

            Log.d("AlaDelta", "onDraw First");
            mParticleSystem.SetPosX(pa.correcte, posicioCorrecte);
            mParticleSystem.SetPosY(pa.correcte, 0);

            mParticleSystem.SetPosX(pa.falsa, posicioFalsa);
            mParticleSystem.SetPosY(pa.falsa, 0);


            mParticleSystem.setmLastPosX(pa.falsa, 0);
            mParticleSystem.setmLastPosY(pa.falsa, 0);

            mParticleSystem.setmLastPosX(pa.correcte, 0);
            mParticleSystem.setmLastPosY(pa.correcte, 0);


            float positionFalsa = mXOrigin + (mParticleSystem.getPosX(pa.falsa)) * mMetersToPixelsX;
            float positionCorrect = mXOrigin + (mParticleSystem.getPosX(pa.correcte)) * mMetersToPixelsX;
            float positionFalsaY = mYOrigin - (mParticleSystem.getPosY(pa.falsa)) * mMetersToPixelsY;
            float positionCorrectY = mYOrigin - (mParticleSystem.getPosY(pa.correcte)) * mMetersToPixelsY;

            Bitmap mbitmapcorrecte = mBitmapcorrecte;
            Bitmap mbitmalfalse = mBitmapfalse;


            canvas.drawBitmap(mbitmapcorrecte, positionCorrect, positionCorrectY, null);
            canvas.drawBitmap(mbitmalfalse, positionFalsa, positionFalsaY, null);
            doDrawRunning(canvas, 0, 0);
            fadeout = false;
            currentAlpha = 255;
            first = false;
        } else {

            if (pa.principal == 1 && vistacreada) {


                final ParticleSystemballs particleSystem = mParticleSystem;

                // Estimates the current time on the sensor clock: the last event's timestamp plus
                // the CPU time since it arrived. This keeps dT in updatePositions on one
                // consistent time base.
                now = mSensorTimeStamp + (System.nanoTime() - mCpuTimeStamp);

                // Dead zone and clamp on the inverted reading: values below 1 in size become 0,
                // values above 3 in size become 2, and 1 to 3 pass through. For example, mSensorX
                // = -2.5 gives 2.5, and mSensorX = -4 gives 2.
                float valorfinal = mSensorX * -1.0f;
                float valorfinaly;
                if ((valorfinal < 1 && valorfinal > 0) || (valorfinal > -1 && valorfinal < 0)) {
                    valorfinal = 0;
                } else if (valorfinal > 3) {
                    valorfinal = 2;
                } else if (valorfinal < -3) {
                    valorfinal = -2;
                }
                // Because valorfinal has the opposite sign of mSensorX, this always makes
                // valorfinaly equal to -|valorfinal|. In computePhysics that becomes a positive Y
                // acceleration, so any tilt lifts the balls up to the vertical bound.
                valorfinaly = (mSensorX < 0) ? valorfinal * -1.0f : valorfinal;

                // Asks pa to rotate pa.relMaxi to +10, -10 or 0 degrees depending on the tilt, but
                // only when pa.rotacionaladelta does not already hold the matching value.
                if (valorfinal > 0.5f && pa.rotacionaladelta != 1) {
                    pa.startAnimationRotar(pa.relMaxi, 10.0f);
                } else if (valorfinal < -0.5f && pa.rotacionaladelta != -1) {
                    pa.startAnimationRotar(pa.relMaxi, -10.0f);
                } else if (valorfinal > -0.5f && valorfinal < 0.5f && pa.rotacionaladelta != 0) {
                    pa.startAnimationRotar(pa.relMaxi, 0.0f);
                }


                // For example, valorfinal 2 gives sx 0.2. After scaling by xdpi/100 at 320 dpi,
                // the balls receive 0.64.
                final float sx = (float) (0.1 * valorfinal);
                final float sy = (float) (0.1 * valorfinaly);

                // Swaps the head image once per tilt direction. Clearing pa.girocabeza blocks
                // further swaps until pa sets it again.
                if (mSensorX > 1.0f && pa.girocabeza) {
                    pa.imgcabeza.setImageResource(R.drawable.juego3_cara_casco_izquierda);
                    pa.DireccionCabeza = 1;
                    pa.girocabeza = false;
                    pa.countgirocabeza();
                    pa.direcciorotar = 1;
                } else if (mSensorX < -1.0f && pa.girocabeza) {
                    pa.imgcabeza.setImageResource(R.drawable.juego3_cara_casco_derecha);
                    pa.DireccionCabeza = 2;
                    pa.girocabeza = false;
                    pa.countgirocabeza();
                    pa.direcciorotar = -1;
                } else {
                    pa.direcciorotar = 0;
                }

                // Recentres only when there is no tilt, the round is open and the correct ball is
                // off target. Any exception from PosDefault is logged and the frame continues.
                if (sx == 0 && sy == 0 && Continuar && mParticleSystem.getPosX(pa.correcte) != posicioCorrecte) {
                    try {
                        PosDefault();
                    } catch (Exception e) {
                        Log.i("exception", "posDefault " + e);
                    }
                }

                float nsx = 0;
                float nsy = 0;
                // Once the round is closed, input and the stored reading are zeroed, so the
                // background stops panning even if the device stays tilted.
                if (!Continuar) {
                    nsy = 0;
                    mSensorX = 0;
                    nsx = 0;
                } else {

                    nsx = sx * (mXDpi / 100);
                    nsy = sy * (mYDpi / 100);
                }
                particleSystem.update(nsx, nsy, now);

                // The background moves twice as far as the input and opposite to it on X, so it
                // pans against the balls' motion.
                doDrawRunning(canvas, -2 * nsx, 2 * nsy);

                Bitmap mbitmapcorrecte = mBitmapcorrecte;
                Bitmap mbitmalfalse = mBitmapfalse;


                float positionFalsa = mXOrigin + particleSystem.getPosX(pa.falsa) * mMetersToPixelsX;
                float positionCorrect = mXOrigin + particleSystem.getPosX(pa.correcte) * mMetersToPixelsX;
                float positionFalsaY = mYOrigin - particleSystem.getPosY(pa.falsa) * mMetersToPixelsY;
                float positionCorrectY = mYOrigin - particleSystem.getPosY(pa.correcte) * mMetersToPixelsY;


                if (fadeout) {
                    // While fadeout is set, both balls are drawn with decreasing alpha instead of
                    // at full opacity.
                    Fadebitmaps(canvas, positionCorrect, positionCorrectY, positionFalsa, positionFalsaY);
                } else {
                    canvas.drawBitmap(mbitmapcorrecte, positionCorrect, positionCorrectY, null);

                    canvas.drawBitmap(mbitmalfalse, positionFalsa, positionFalsaY, null);
                }


            }

        }
        // and make sure to redraw asap
        postInvalidateDelayed(10);
    }


    /**
     * Lowers currentAlpha by 8 on each call and clamps the paint's alpha at 0. currentAlpha itself
     * keeps decreasing below 0 until onDraw's first-frame branch resets it.
     */
    void Fadebitmaps(Canvas canvas, float positionCorrect, float positionCorrectY, float positionFalsa, float positionFalsaY) {
        currentAlpha = currentAlpha - ALPHA_STEP;
        if (currentAlpha <= 0) {
            alphaPaint.setAlpha(0);
        } else {
            alphaPaint.setAlpha(currentAlpha);

        }

        canvas.drawBitmap(mBitmapcorrecte, positionCorrect, positionCorrectY,alphaPaint);

        canvas.drawBitmap(mBitmapfalse, positionFalsa, positionFalsaY, alphaPaint);


    }


    /**
     * Animates the object's scaleX and scaleY properties to 0 together over 100 ms.
     */
    void sizeDown(Bitmap btmp) {

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(btmp, "scaleX", 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(btmp, "scaleY", 0f);

        animator1.setDuration(100);
        animator2.setDuration(100);

        AnimatorSet set = new AnimatorSet();
        set.play(animator1).with(animator2);


        set.start();

    }

    /**
     * Draws the bitmap rotated by angulofalsa and then advances the angle for the next call.
     * Rotation enlarges the bounding box, so diffx/diffy store half the growth to re-centre it;
     * for example, 30 px rotated 6 degrees gives about 33 px and an offset of 1.
     */
    private BitmapRotate agitarincorrecta(Bitmap btmp) {
        BitmapRotate bmp = new BitmapRotate();


        Matrix matrix = new Matrix();

        matrix.postRotate(angulofalsa);
        moverangulo();
        int ancho = btmp.getWidth();
        int alto = btmp.getHeight();
        Bitmap scaledrotate = Bitmap.createBitmap(btmp, 0, 0, btmp.getWidth(), btmp.getHeight(), matrix, true);
        bmp.setBitmapbm(scaledrotate);
        bmp.setDiffx((scaledrotate.getWidth() - ancho) / 2);
        bmp.setDiffy((scaledrotate.getHeight() - alto) / 2);
        return bmp;

    }


    private void moverangulo() {

        if (angulofalsa > rangomaxangulofalsa) {
            direccionfalsaderecha = false;
        } else if (angulofalsa < rangominangulofalsa) {
            direccionfalsaderecha = true;
        }

        angulofalsa = (direccionfalsaderecha) ? angulofalsa + 2 : angulofalsa - 2;
    }


    // All the magic in here
    class ParticleSystemballs {

        /*
         * Each of our particle holds its previous and current position, its
         * acceleration. for added realism each particle has its own friction
         * coefficient.
         */

        static final int NUM_PARTICLES = 3;
        /**
         * Indexed by pa.falsa, pa.principal and pa.correcte, so these must be three distinct
         * values from 0 to 2.
         */
        private Particle mBalls[] = new Particle[NUM_PARTICLES];

        final SimulationView outerSimulationView() {
            return SimulationView.this;
        }

        /**
         * Decides which side each ball starts on. When pa.falsa is 0, the wrong ball targets -0.04
         * m and the correct ball +0.04 m; otherwise the two are swapped. The principal particle is
         * never integrated and stays where it is placed (0 by default).
         */
        ParticleSystemballs() {

            Log.d("SimulationView", "new ParticleSystem");

            first = true;
            if (pa.falsa == 0) {

                posicioFalsa = -0.04f;
                posicioCorrecte = 0.04f;
                mBalls[pa.falsa] = new Particle(p);

                mBalls[pa.principal] = new Particle(p);
                mBalls[pa.principal].principal = true;


                mBalls[pa.correcte] = new Particle(p);
                mBalls[pa.correcte].correcte = true;
            } else {
                posicioFalsa = 0.04f;
                posicioCorrecte = -0.04f;

                mBalls[pa.correcte] = new Particle(p);
                mBalls[pa.correcte].correcte = true;

                mBalls[pa.principal] = new Particle(p);
                mBalls[pa.principal].principal = true;


                mBalls[pa.falsa] = new Particle(p);

            }

        }

        /*
         * Update the position of each particle in the system using the
         * Verlet integrator.
         */
        private void updatePositions(float sx, float sy, long millisdebuggin) {
            // Converts nanoseconds to seconds. The first call only stores mLastT, the second also
            // stores mLastDeltaT, and integration starts on the third call. dTC is the ratio of
            // this step to the previous one, which keeps the velocity term consistent when frame
            // times vary.
            final long t = millisdebuggin;
            if (mLastT != 0) {
                final float dT = (float) (t - mLastT) * (1.0f / 1000000000.0f);

                if (mLastDeltaT != 0) {
                    final float dTC = dT / mLastDeltaT;
                    final int count = mBalls.length;
                    for (int i = 0; i < mBalls.length; i++) {


                        // The principal particle is skipped. Once MoureFalsa is set, the wrong
                        // ball gets double the input with reversed X, so it moves opposite to and
                        // faster than the correct ball.
                        if (!(mBalls[i].principal)) {
                            if (!mBalls[i].correcte && MoureFalsa) {
                                Particle ball = mBalls[i];
                                if (pa.falsa == 0) {

                                    mBalls[pa.falsa].computePhysics(-2 * sx, sy, dT, dTC);
                                } else {

                                    mBalls[pa.falsa].computePhysics(-2 * sx, sy, dT, dTC);
                                }

                            } else {
                                mBalls[i].computePhysics(sx, sy, dT, dTC);
                            }
                        }
                    }
                }
                mLastDeltaT = dT;
            }
            mLastT = t;
        }

        /**
         * Runs one frame: checks whether the wrong ball is in range, manages its sound,
         * integrates, checks for a correct hit, then clamps all three particles to the bounds.
         * Physics and checks happen only while Continuar is true, but clamping always runs.
         */
        public void update(float sx, float sy, long now) {

            if (Continuar) {

                if (!MoureFalsa) {
                    MoureFalsa = DinsRangFalsa(sx, now);
                    // Five seconds after lastnowfalse, the wrong-answer sound may play again the
                    // next time the wrong ball enters range.
                    if (now > lastnowfalse + 5000 && soundfalse) {

                        soundfalse = false;

                    }
                } else {

                    Log.i("AlaDelta", "Dins MoureFalsa");

                    // The first frame in range records the time. Later frames post a check that
                    // plays the wrong-answer sounds once, at least 2 s after that time.
                    if (lastnowfalse == 0) {
                        lastnowfalse = now;
                    } else {


                        TimingLogger timings = new TimingLogger("MyTag", "Initialization");
                        timings.addSplit("start");
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (now > lastnowfalse + 2000 && !soundfalse) {
                                    soundfalse = true;


                                    if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
                                        pa.fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_playful_blub_incorrecta, 50f);

                                    }

                                    aleatorioSonidoIncorrecto();
                                }
                            }
                        });


                        Log.i("AlaDelta", "Provem rotar");

                        timings.dumpToLog();


                    }
                }

                // now update the particle positions
                updatePositions(sx, sy, now);

                // A hit only counts while there is input on both axes. The hit starts the fade,
                // rotates pa.relMaxi back to level and begins the return sequence.
                MoureCorrecta = DinsRangCorrecte();
                if (MoureCorrecta && sx != 0 && sy != 0) {
                    Log.i("AlaDelta", "MoureCorrecta && sx != 0 && sy != 0");
                    fadeout = true;
                    pa.startAnimationRotar(pa.relMaxi, 0f);
                    ReiniciarValores();

                }
            }


            // handle collisions with the sides of the container
            mBalls[pa.principal].resolveCollisionWithBounds();
            mBalls[pa.falsa].resolveCollisionWithBounds();
            mBalls[pa.correcte].resolveCollisionWithBounds();


        }

        /**
         * Reports a hit when the correct ball's X is nonzero, below 1 and within 0.021 m of the
         * principal particle, and the round is still open. For example, the principal at 0 and the
         * correct ball at 0.015 gives true.
         */
        boolean DinsRangCorrecte() {
            if (mBalls[pa.correcte].mPosX != 0 && mBalls[pa.correcte].mPosX < 1) {
                double restante = mBalls[pa.correcte].mPosX - mBalls[pa.principal].mPosX;
                if (restante < sBallDiameter * 0.7 && restante > -sBallDiameter * 0.7 && Continuar) {
                    Log.d("SimulationView", "dinsRangCorrecte");
                    return true;
                }
            }
            return false;
        }

        /**
         * Combined, the branches accept an offset from the principal particle in (0, 0.01) or
         * (0.020, 0.025) on the positive side, and in (-0.025, -0.01] on the negative side. Any
         * match also resets pa.CorrectinRow to 0. The sx and now parameters are not read.
         */
        boolean DinsRangFalsa(final float sx, final long now) {


            if (mBalls[pa.falsa].mPosX != 0 && mBalls[pa.falsa].mPosX < 1) {
                float restante = mBalls[pa.falsa].mPosX - mBalls[pa.principal].mPosX;
                if (restante >= 0.01f && restante > 0.020f && restante < 0.025f) {
                    pa.CorrectinRow = 0;
                    Log.d("SimulationView", "DinsRangFalsa");
                    return true;
                } else if (restante > 0 && restante < 0.01 && restante < 0.025f) {
                    pa.CorrectinRow = 0;
                    Log.d("SimulationView", "DinsRangFalsa");
                    return true;
                } else if (restante <= -0.01 && restante < -0.020f && restante > -0.025f) {
                    pa.CorrectinRow = 0;
                    Log.d("SimulationView", "DinsRangFalsa");
                    return true;
                } else if (restante < 0 && restante <= -0.01 && restante > -0.025f) {
                    pa.CorrectinRow = 0;
                    Log.d("SimulationView", "DinsRangFalsa");
                    return true;
                }
            }
            return false;
        }

        public int getParticleCount() {
            return mBalls.length;
        }

        public float getPosX(int i) {
            return mBalls[i].mPosX;
        }

        public float getPosY(int i) {
            return mBalls[i].mPosY;
        }

        public void SetPosX(int i, float posicion) {
            mBalls[i].mPosX = posicion;
        }

        public void SetPosY(int i, float posicion) {
            mBalls[i].mPosY = posicion;
        }


        public float getmLastPosX(int i) {
            return mBalls[i].mPosX;
        }

        public void setmLastPosX(int i, float position) {
            mBalls[i].mLastPosX = position;
        }

        public float getmLastPosY(int i) {
            return mBalls[i].mLastPosY;
        }

        public void setmLastPosY(int i, float position) {
            mBalls[i].mLastPosY = position;
        }

        /**
         * Starts the return sequence. It zeroes the X acceleration of both answer balls and posts
         * a runnable that repeats every 10 ms until the wrong ball sits exactly at posicioFalsa
         * and the background exactly at its centre.
         */
        private void ReiniciarValores() {
            Log.d("AlaDelta", "ReiniciarValores");
            mBalls[pa.correcte].mAccelX = 0;
            mBalls[pa.falsa].mAccelX = 0;
            inPosition = false;
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Exact equality is reachable because the steps below snap to the target when
                    // within one step. Points are only added once the round is closed; if this
                    // holds on the very first run while Continuar is still true, nothing further
                    // is scheduled.
                    if (getPosX(outerSimulationView().pa.falsa) == posicioFalsa && CentroX == mBGFarMoveX && CentroY == mBGFarMoveY) {

                        if (!Continuar) {
                            inPosition = true;

                            Log.v("TestDelta", "En posicio");
                            pa.Puntuacio += 8;
                            pa.aciertos.setText("" + pa.Puntuacio);
                        }


                    } else {
                        // Only the first pass, while the round is still open, counts the streak
                        // and triggers the victory sound, because Sonidovictoria and the next line
                        // close the round.
                        if (Continuar) {
                            pa.CorrectinRow++;
                            Sonidovictoria();
                        }
                        Continuar = false;

                        stopSimulation();


                        Log.v("TestDelta", "Encara no en posicio");
                        if (getPosX(outerSimulationView().pa.falsa) != posicioFalsa) {
                            float termino = 0;

                            if (getPosX(outerSimulationView().pa.falsa) < posicioFalsa) {

                                termino = getPosX(outerSimulationView().pa.falsa) + movimiento;
                                if (termino > posicioFalsa) {
                                    termino = posicioFalsa;
                                }

                            } else {
                                termino = getPosX(outerSimulationView().pa.falsa) - movimiento;

                                if (termino < posicioFalsa) {

                                    termino = posicioFalsa;
                                }
                            }


                            SetPosX(outerSimulationView().pa.falsa, termino);
                        }


                        if (getPosY(outerSimulationView().pa.falsa) != 0) {
                            float termino = 0;

                            if (getPosY(outerSimulationView().pa.falsa) < 0) {
                                termino = getPosY(outerSimulationView().pa.falsa) + movimiento;
                                if (termino > 0) {
                                    termino = 0;
                                }
                            } else {

                                termino = getPosY(outerSimulationView().pa.falsa) - movimiento;
                                if (termino < 0) {
                                    termino = 0;
                                }

                            }

                            SetPosY(outerSimulationView().pa.falsa, termino);

                        }


                        // Unlike PosDefault, this snaps to the centre when within one dpi/100
                        // step. That is what lets the equality test above succeed.
                        if (CentroX > mBGFarMoveX) {
                            if (CentroX < (mBGFarMoveX + (mXDpi / 100))) {
                                mBGFarMoveX = CentroX;
                            } else {
                                mBGFarMoveX += mXDpi / 100;
                            }
                        } else {
                            if (CentroX < mBGFarMoveX) {
                                if (CentroX > (mBGFarMoveX - (mXDpi / 100))) {
                                    mBGFarMoveX = CentroX;
                                } else {
                                    mBGFarMoveX -= mXDpi / 100;
                                }
                            }
                        }
                        if (CentroY > mBGFarMoveY) {
                            if (CentroY < (mBGFarMoveY + (mYDpi / 100))) {
                                mBGFarMoveY = CentroY;
                            } else {
                                mBGFarMoveY += mYDpi / 100;
                            }
                        } else {
                            if (CentroY < mBGFarMoveY) {
                                if (CentroY > (mBGFarMoveY - (mYDpi / 100))) {
                                    mBGFarMoveY = CentroY;
                                } else {
                                    mBGFarMoveY -= mYDpi / 100;
                                }
                            }
                        }
                        handler.postDelayed(this, 10);
                    }
                }


            });


        }


    }

    /**
     * Holds current and previous position plus acceleration in meters. It extends View only to
     * take a Context and is never drawn.
     */
    class Particle extends View {
        /*
         * A particle has a position, its previous position and an
         * acceleration.
         */
        private boolean principal = false;
        private boolean correcte = false;
        private float mPosX;
        private float mPosY;
        private float mAccelX;
        private float mAccelY;
        private float mLastPosX;
        private float mLastPosY;
        /**
         * Despite its name, this multiplies the velocity term, so each step keeps 5% of the
         * previous displacement. This strong damping stops the balls quickly when tilt ends.
         */
        private float mOneMinusFriction = 0.05f;


        Particle(Context context) {
            super(context);
        }

        /*
         * Compute the new position of the particle given the parameters
         * passed (as well as its own previous position).
         * We use the Verlet integrator:
         *
         * x(t+dt) = 2*x(t) - x(t-dt) + a(t)*dt*dt + O(dt^3), with:
         *
         * x(t)    current position
         * x(t-dt) previous position
         * x(t+dt) new position
         * a(t)    current acceleration
         * dt      delta-time
         *
         * which is more stable than an Euler integrator:
         * x(t+dt) = x(t) + v(t)*dt + a(t)*dt*dt
         *
         */
        public void computePhysics(final float sx, final float sy, final float dT, final float dTC) {

            // Uses the acceleration stored by the previous call and then stores the new one, which
            // equals -sx. For example, pos 0.04, last 0.039 and dTC 1 give 0.04 + 0.05 * 0.001 =
            // 0.04005, plus mAccelX * dT², which is about -0.000164 for accel -0.64 at dT 0.016 s.
            final float dTdT = dT * dT;
            final float x = mPosX + mOneMinusFriction * dTC * (mPosX - mLastPosX) + mAccelX * dTdT;
            final float y = mPosY + mOneMinusFriction * dTC * (mPosY - mLastPosY) + mAccelY * dTdT;
            mLastPosX = mPosX;
            mLastPosY = mPosY;
            mPosX = x;
            mPosY = y;
            mAccelX = -sx * 1000 * 0.001f;
            mAccelY = -sy * 1000 * 0.001f;
        }

        /*
         * Resolving constraints and collisions with the Verlet integrator
         * can be very simple, we simply need to move a colliding or
         * constrained particle in such way that the constraint is
         * satisfied.
         */
        public void resolveCollisionWithBounds() {

            // Clamps position only, leaving the previous position as it was. The next Verlet step
            // therefore sees a smaller implied velocity. X allows 20% beyond mHorizontalBound.
            final float xmax = mHorizontalBound * (1.2f);
            final float ymax = mVerticalBound;
            final float x = mPosX;
            final float y = mPosY;
            if (x > xmax) {
                mPosX = xmax;
            } else if (x < -xmax) {
                mPosX = -xmax;
            }
            if (y > ymax) {
                mPosY = ymax;
            } else if (y < -ymax) {
                mPosY = -ymax;
            }
        }
    }

    /**
     * Closes the round and plays the success effect. Every path then posts runnableNextGame:
     * directly with a delay, or through a speech clip's completion listener. Each post first
     * removes pending copies so only one is queued.
     */
    public void Sonidovictoria() {
        Log.d("AlaDelta", "Sonidovictoria");

        Continuar = false;

        pa.fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_playful_blub_tone_sputter_up_04, 50f);
        if (!pa.isPlayingSound) {
            Log.d("AlaDelta", "!pa.isPlayingSound");

            Handler h = new Handler();
            h.post(new Runnable() {

                @Override
                public void run() {

                    boolean playSound = true;
                    if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
                        // With no score yet, the first speech clip is used. After three correct in
                        // a row, one of two clips is used and the streak is reset. Otherwise
                        // aleatorioSonidoCorrecto chooses a clip and schedules the next game
                        // itself, which is why playSound becomes false.
                        if (pa.Puntuacio == 0) {
                            pa.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_1);
                        } else if (pa.CorrectinRow == 3) {
                            pa.CorrectinRow = 0;
                            // Math.random() is in [0, 1), so this floor gives 1 for random in (0,
                            // 0.5] and 0 otherwise (2 only if random is exactly 0). That selects
                            // between the two clips.
                            int valor = (int) Math.floor(Math.random() * -2.0 + 2.0);
                            if (valor == 1) {
                                pa.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_10);
                            } else {
                                pa.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_11);
                            }
                        } else {
                            //Sonido aleatorio de los cinco
                            try {
                                aleatorioSonidoCorrecto();
                            } catch (Exception e) {
                                Log.d("AlaDelta", "Exception e aleatorioSonidoCorrecto");
                                handlerNextGame.removeCallbacks(runnableNextGame);
                                handlerNextGame.postDelayed(runnableNextGame, 2000);
                            }
                            playSound = false;
                        }


                        if(pa.speachSounds != null  && playSound) {
                            Log.d("AlaDelta","playSound="+playSound);

                            // The player is released in its own completion listener, and the next
                            // game follows 500 ms after the clip ends.
                            pa.speachSounds.setOnCompletionListener(new OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    Log.d("AlaDelta", "Sonidovictoria on completion");

                                    mp.release();
                                    handlerNextGame.removeCallbacks(runnableNextGame);
                                    handlerNextGame.postDelayed(runnableNextGame, 500);
                                }
                            });
                            pa.speachSounds.start();
                        }else if (playSound){
                            p.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handlerNextGame.removeCallbacks(runnableNextGame);
                                    handlerNextGame.postDelayed(runnableNextGame, 500);
                                }
                            });
                        }
                    }else{
                        // With sound turned off in preferences, the game advances after a fixed 2
                        // s pause.
                        handlerNextGame.removeCallbacks(runnableNextGame);
                        handlerNextGame.postDelayed(runnableNextGame, 2000);
                    }
                }
            });
        } else {

            p.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlerNextGame.removeCallbacks(runnableNextGame);
                    handlerNextGame.postDelayed(runnableNextGame, 2000);
                }
            });
        }
    }

    /**
     * Plays one random wrong-answer clip, but only if sound is on and no sound is playing. It
     * schedules no next game.
     */
    void aleatorioSonidoIncorrecto() {
        Log.d("AlaDelta", "aleatorioSonidoIncorrecto");
        //Sonido aleatorio de los 3

        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            if (!pa.isPlayingSound) {
                // The floor gives 0, 1 or 2, and 3 only if Math.random() returns exactly 0. A 0
                // plays no clip.
                int valor = (int) Math.floor(Math.random() * -3.0 + 3.0);

                if (valor == 1) {
                    pa.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_12);
                    if (pa.speachSounds != null) {
                        pa.speachSounds.start();
                        pa.speachSounds.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    }
                } else if (valor == 2) {
                    pa.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_13);

                    if (pa.speachSounds != null) {
                        pa.speachSounds.start();
                        pa.speachSounds.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    }
                } else if (valor == 3) {
                    pa.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_14);

                    if (pa.speachSounds != null) {
                        pa.speachSounds.start();
                        pa.speachSounds.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    }
                }
            }
        }
    }

    boolean playedTodos = false;

    /**
     * Picks one of five success clips and schedules the next game 500 ms after it finishes. When
     * sound is off, something is already playing, or no player can be created, it schedules the
     * next game after 2 s instead.
     */
    void aleatorioSonidoCorrecto() {
        Log.d("AlaDelta", "aleatoriSonioCorrecto");
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            if (!pa.isPlayingSound) {
                //Sonido aleatorio de los 5

                int valor = (int) Math.floor(Math.random() * -5.0 + 5.0);
                if (playedTodos && valor == 3) {
                    valor = AppUtils.getRandom(1, 2);
                }

                if (valor == 1) {
                    pa.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_2);
                } else if (valor == 2) {
                    pa.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_3);
                } else if (valor == 3) {
                    pa.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_4);
                    playedTodos = true;
                } else if (valor == 4) {
                    pa.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_5);
                } else {
                    pa.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_6);
                }

                if (pa.speachSounds != null) {
                    pa.speachSounds.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            Log.d("AlaDelta", "aleatoriSonioCorrecto onCompletion");

                            handlerNextGame.removeCallbacks(runnableNextGame);
                            handlerNextGame.postDelayed(runnableNextGame, 500);
                        }
                    });
                    pa.speachSounds.start();
                } else {
                    Log.d("AlaDelta", "aleatoriSonioCorrecto post delayed 2000");
                    p.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handlerNextGame.removeCallbacks(runnableNextGame);
                            handlerNextGame.postDelayed(runnableNextGame, 2000);

                        }
                    });
                }
            } else {
                Log.d("AlaDelta", "aleatoriSonioCorrecto post delayed 2000");
                p.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerNextGame.removeCallbacks(runnableNextGame);
                        handlerNextGame.postDelayed(runnableNextGame, 2000);
                    }
                });
            }
        } else {
            Log.d("AlaDelta", "aleatoriSonioCorrecto post delayed 2000");
            p.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlerNextGame.removeCallbacks(runnableNextGame);
                    handlerNextGame.postDelayed(runnableNextGame, 2000);
                }
            });
        }

    }

    /**
     * Shrinks both ball bitmaps from full size to zero over one second with an accelerating curve.
     * Each update rescales the current bitmap to the size captured from mBitmapcorrecte at the
     * start times the animated factor.
     */
    private void ScaleOutCorrecto() {

        final int okheight = mBitmapcorrecte.getHeight();
        final int okwidth = mBitmapcorrecte.getWidth();
        final int falseheight = mBitmapcorrecte.getHeight();
        final int falsewidth = mBitmapcorrecte.getWidth();

        AnimatorSet as = new AnimatorSet();

        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
        va.setDuration(1000);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                final Float ff = (Float) va.getAnimatedValue();
                Log.d("animation", "" + ff);
                final int widthCorrecte = (int) (okwidth * ff);
                final int heightCorrecte = (int) (okheight * ff);
                final int widthFalse = (int) (falsewidth * ff);
                final int heightFalse = (int) (falseheight * ff);

                // Bitmap.createScaledBitmap requires positive dimensions, so frames whose size
                // rounds to 0 keep the previous bitmap.
                if (heightCorrecte > 0 && widthCorrecte > 0) {

                    mBitmapcorrecte = Bitmap.createScaledBitmap(mBitmapcorrecte, widthCorrecte, heightCorrecte, true);
                }

                if (heightFalse > 0 && widthFalse > 0) {
                    mBitmapfalse = Bitmap.createScaledBitmap(mBitmapfalse, widthFalse, heightFalse, true);
                }

            }

        });
        as.play(va);
        as.start();


    }


    /**
     * The first call centres mWood: with wood 1404 px and canvas 1080 px, CentroX = -(324 / 2) =
     * -162 (integer division). After that, each call adds the pan input scaled by ydpi/100 on both
     * axes and draws the background at that offset.
     */
    private void doDrawRunning(Canvas canvas, float nsx, float nsy) {

        if (firstdraw) {
            CentroX = ((mWood.getWidth() - canvas.getWidth()) / 2) * -1;
            mBGFarMoveX = CentroX;
            CentroY = ((mWood.getHeight() - canvas.getHeight()) / 2) * -1;
            mBGFarMoveY = CentroY;
            firstdraw = false;
        }
        mBGFarMoveX += (mYDpi / 100) * nsx;
        mBGFarMoveY += (mYDpi / 100) * nsy;
        float DiffPositionX = mWood.getWidth() - (-(mBGFarMoveX));
        float DiffPositionY = mWood.getHeight() - (-(mBGFarMoveY));

        // The offset is valid when wood size plus offset lies between the canvas size and the wood
        // size, meaning the bitmap still covers the canvas. For example, an offset of -162 gives
        // 1242, which falls between 1080 and 1404.
        if (DiffPositionX <= mWood.getWidth() && DiffPositionX >= canvas.getWidth() && DiffPositionY <= mWood.getHeight() && DiffPositionY >= canvas.getHeight()) {
            if (DiffPositionX <= 0 && DiffPositionY <= 0) {
                mBGFarMoveX = 0;
                mBGFarMoveY = 0;
            } else {
                canvas.drawBitmap(mWood, mBGFarMoveX, mBGFarMoveY, null);
            }

        }
        // Past an edge, this frame's shift on that axis is undone and the background is drawn at
        // the corrected offset, so it cannot expose the area beyond the bitmap.
        if (DiffPositionX < canvas.getWidth()) {

            mBGFarMoveX -= (mYDpi / 100) * nsx;
            canvas.drawBitmap(mWood, mBGFarMoveX, mBGFarMoveY, null);

        }
        if (DiffPositionX > mWood.getWidth()) {

            mBGFarMoveX -= (mYDpi / 100) * nsx;
            canvas.drawBitmap(mWood, mBGFarMoveX, mBGFarMoveY, null);

        }
        if (DiffPositionY < canvas.getHeight()) {

            mBGFarMoveY -= (mYDpi / 100) * nsy;
            canvas.drawBitmap(mWood, mBGFarMoveX, mBGFarMoveY, null);

        }
        if (DiffPositionY > mWood.getHeight()) {

            mBGFarMoveY -= (mYDpi / 100) * nsy;
            canvas.drawBitmap(mWood, mBGFarMoveX, mBGFarMoveY, null);

        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
