import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    /* ===========================
    // CONSTANTES DE ESTADO (SCREEN MODES)
    // =========================== */
    private static final byte SCRS_CONTINUE = 11;         // Pantalla CONTINUE

    /* ===========================
    // VARIABLES DE ESTADO Y FLAGS
    // =========================== */
    private int[] preg = new int[22]; // Variables de estado

    // varibles entes
    private int [][] enemigos;

    // Variables para informacion de sprites de entidades (ID -> Ancho, Alto)
    private byte[][] sobjs;

    // Variables para efectos visuales (Disparos, bombas, explosiones)
    // [0]x, [1]y, [2]direccion, [3]activo(bool), [4]id_tipo, [5]id_propietario
    private int[][] pfxs = new int[27][6];

    // Dimensiones de pantalla
    private final int krakx = getWidth();
    /**
     * Both screen sizes are read once when the canvas is built; later size changes are not picked
     * up.
     */
    private final int kraky = getHeight();

    // Textos y Buffers
    private StringBuffer llene = new StringBuffer(200);

    // Cache de sprites
    private Image[] sprites;

    private byte pany = -1;
    private int pafes = 0;

    // Estado de pantalla
    byte Lstate;
    boolean rbot;

    /**
     * checkPlayerMove compares gservices[0] with currentTimeMillis to require a 300 ms gap.
     */
    private long[] gservices; // Timestamps array

    private int act_msj; // Contador de frames del mensaje
    private boolean llen2; // Dialogo terminado
    private boolean mY; // Sonido activado
    private Sound sound;

    // Comprueba el avance del heroe en su direccion actual
    public void checkPlayerMove() {
        long a_ct;

        // preg[3] is set only after 300 ms since gservices[0] and only when pany equals the
        // direction in preg[2]. This method never clears it.
        a_ct = System.currentTimeMillis();
        switch (preg[2]) {
            case 0:
                // Cases 0 and 3 probe two points, 5 px in from each side of the 16 px wide hero.
                // Cases 1 and 2 probe one point. preg[8] shifts each probe.
                if (a_ct - gservices[0] > 300 && pany == 0 && isPathBlocked(preg[0] + 5, preg[1] - 2 + preg[8], true, 0) && isPathBlocked(preg[0] + 16 - 5, preg[1] - 2 + preg[8], true, 0)) {
                    preg[3] = 1;
                }
                break;
            case 1:
                if (a_ct - gservices[0] > 300 && pany == 1 && isPathBlocked(preg[0] + 16 - 1 + preg[8], preg[1] - 5, true, 0)) {
                    preg[3] = 1;
                }
                break;
            case 2:
                if (a_ct - gservices[0] > 300 && pany == 2 && isPathBlocked(preg[0] + 2 - preg[8], preg[1] - 5, true, 0)) {
                    preg[3] = 1;
                }
                break;
            case 3:
                if (a_ct - gservices[0] > 300 && pany == 3 && isPathBlocked(preg[0] + 5, preg[1] - 5 - preg[8], true, 0) && isPathBlocked(preg[0] + 16 - 5, preg[1] - 5 - preg[8], true, 0)) {
                    preg[3] = 1;
                }
                break;

        }
    }

    public void paintDialog(Graphics ga) {
        drawFrame(ga, 0, 0, krakx - 1, kraky - 1);
        // The clip is a preg[5] by preg[6] box whose bottom edge sits at preg[1]. The sprite strip
        // is shifted left so that one frame falls inside it.
        ga.setClip(preg[0], preg[1] - preg[6], preg[5], preg[6]);
        // Contador de animacion (0..3)
        preg[4]++;
        if (preg[4] == 4) {
            preg[4] = 0;

        }

        // preg[4] cycles 0..3. Frames 0 and 2 show column 3, frame 1 column 4, and frame 3 column
        // 5 (4 + 3 / 2). With preg[5] = 16 the strip is drawn at x - 48, x - 64 or x - 80.
        if (preg[4] == 0 || preg[4] == 2) {
            // Pose Neutral
            ga.drawImage(sprites[17], preg[0] - 3 * preg[5], preg[1] - preg[6], 20);
        } else {
            // Pose Animada
            ga.drawImage(sprites[17], preg[0] - (4 + preg[4] / 2) * preg[5], preg[1] - preg[6], 20);
        }

        // While llen2 is false the dialog box is drawn and act_msj counts the frames shown.
        if (!llen2) {
            drawDialog(5, kraky - 45, krakx, 38, llene.toString(), ga, true, 3);
            act_msj++;
        } else if (Lstate == 19) {
            resetLayout();
        } else if (Lstate == 24) {
            // Liberar sprites del nivel y recargar los basicos
            for (int i = 7; i < 31; i++) {
                // Sprite 13 survives the reset; the other sprites from 7 to 30 are released.
                if (i != 13) {
                    sprites[i] = null;
                }
            }

            loadImage(0);
            loadImage(1);
            loadImage(2);


            // Changing Lstate makes this branch run only once.
            Lstate = SCRS_CONTINUE;
            pafes = 0;
        }
    }

    //Funcion para Reproducir Audio
    void playSound(byte[] b, int type) {
        // sonido activado?
        if (!mY) {
            return;
        }

        // A sound that is still playing is stopped before the new one starts.
        if (sound != null) {
            onGameOver();
        }
        sound.setGain(200);
        //Play sound
        try {
            // type is the loop argument of Sound.play. On any exception the method returns without
            // waiting.
            sound.play(type);
            Thread.sleep(100);
        } catch (Exception e) {
            return;
        }
        // Holds the calling thread, polling every 100 ms until getState() returns 0. Interrupts
        // are ignored.
        while (sound.getState() != 0) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Does nothing when sound is null, and swallows any exception from stop().
     */
    void onGameOver() {
        if (sound == null) {
            return;
        }

        //Stop sound
        try {
            //Forcing to stop
            sound.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Each active effect is drawn first and moved afterwards. So the first frame shows it at its
     * spawn point, and the last frame shows it before it crosses the edge.
     */
    public void paintEffects(Graphics Kaleg) {

        for (int i = 0; i < pfxs.length; i++) {
            if (pfxs[i][3] == 1) {

                switch (pfxs[i][4]) {

                    case 6:
                        drawObjectSprite(Kaleg, 30, pfxs[i][5], i, 7, 21);
                        break;

                    case 8:

                        loadImage(21);
                        Kaleg.setClip(pfxs[i][0], pfxs[i][1] - 22, 22, 22);
                        // sprites[21] holds 22 px frames side by side. Shifting the image left
                        // under the 22 by 22 clip picks one: direction 6 shows frame 0, 1 frame 1,
                        // 4 frame 2, 7 frame 3. Other directions set the clip but draw nothing.
                        switch (pfxs[i][2]) {
                            case 1:
                                Kaleg.drawImage(sprites[21], pfxs[i][0] - 22, pfxs[i][1] - 22, 20);
                                break;
                            case 4:
                                Kaleg.drawImage(sprites[21], pfxs[i][0] - 44, pfxs[i][1] - 22, 20);
                                break;
                            case 6:
                                Kaleg.drawImage(sprites[21], pfxs[i][0], pfxs[i][1] - 22, 20);
                                break;
                            case 7:
                                Kaleg.drawImage(sprites[21], pfxs[i][0] - 66, pfxs[i][1] - 22, 20);
                                break;
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 20:
                    case 21:
                    case 22:
                    case 30:
                    case 31:
                    case 32:
                        // Disparo redondo, el color depende de la variante (unidades del tipo)
                        if (pfxs[i][4] % 10 == 1) {
                            Kaleg.setColor(24, 203, 247);
                        } else if (pfxs[i][4] % 10 == 2) {
                            Kaleg.setColor(255, 56, 57);
                        } else if (pfxs[i][4] % 10 == 0) {
                            Kaleg.setColor(8, 0, 49);
                        }
                        Kaleg.setClip(pfxs[i][0], pfxs[i][1] - 5, 6, 6);
                        Kaleg.fillArc(pfxs[i][0] + 1, pfxs[i][1] - 4, 3, 3, 0, 360);
                        Kaleg.setColor(255, 255, 255);
                        Kaleg.drawArc(pfxs[i][0], pfxs[i][1] - 5, 5, 5, 0, 360);
                        break;

                    case 70:

                        loadImage(21);
                        Kaleg.setClip(pfxs[i][0], pfxs[i][1] - 22, 22, 22);
                        switch (pfxs[i][2]) {
                            case 1:
                                Kaleg.drawImage(sprites[21], pfxs[i][0] - 22, pfxs[i][1] - 22, 20);
                                break;
                            case 4:
                                Kaleg.drawImage(sprites[21], pfxs[i][0] - 44, pfxs[i][1] - 22, 20);
                                break;
                            case 6:
                                Kaleg.drawImage(sprites[21], pfxs[i][0], pfxs[i][1] - 22, 20);
                                break;
                            case 7:
                                Kaleg.drawImage(sprites[21], pfxs[i][0] - 66, pfxs[i][1] - 22, 20);
                                break;
                        }
                        break;

                    case 71:
                        switch (pfxs[i][2]) {
                            case 1:
                                // enemigos[owner][13] % 2 selects which 7 px frame shows, so the
                                // owner index must stay valid while the effect is active.
                                drawRotatedImage(Kaleg, 38, pfxs[i][0], pfxs[i][1] - 7, pfxs[i][0], pfxs[i][1] - enemigos[pfxs[i][5]][13] % 2 * 7 - 7, 21, 7, 0);
                                break;
                            case 4:
                                drawRotatedImage(Kaleg, 38, pfxs[i][0], pfxs[i][1] - 7, pfxs[i][0], pfxs[i][1] - enemigos[pfxs[i][5]][13] % 2 * 7 - 7, 21, 7, 2);
                                break;
                            case 6:
                                Kaleg.setClip(pfxs[i][0], pfxs[i][1] - 21, 7, 21);
                                Kaleg.drawImage(sprites[38], pfxs[i][0] - enemigos[pfxs[i][5]][13] % 2 * 7, pfxs[i][1] - 21, 20);
                                break;
                            case 7:
                                drawRotatedImage(Kaleg, 38, pfxs[i][0], pfxs[i][1] - 21, pfxs[i][0] - enemigos[pfxs[i][5]][13] % 2 * 7, pfxs[i][1] - 21, 7, 21, 1);
                                break;
                        }
                        break;
                }
                // Pixels per frame on each moving axis; diagonals move this much on both.
                int multi = 8;

                if (pfxs[i][4] == 2 || pfxs[i][4] == 3) {
                    multi = 2;
                }

                // Avance segun direccion; se desactiva al salir de pantalla
                switch (pfxs[i][2]) {
                    // Directions: 0 up-right, 1 right, 2 down-right, 3 up-left, 4 left, 5
                    // down-left, 6 down, 7 up. Leaving the screen clears the active flag, which
                    // frees the slot for spawnEffect. Limits are 10 px past top or left and 4 px
                    // past bottom or right, with 10 for x in direction 0.
                    case 0:
                        pfxs[i][1] -= multi;
                        pfxs[i][0] += multi;
                        if (pfxs[i][1] < -10 || pfxs[i][0] > krakx + 10) {
                            pfxs[i][3] = 0;
                        }
                        break;
                    case 1:
                        pfxs[i][0] += multi;
                        if (pfxs[i][0] > krakx + 4) {
                            pfxs[i][3] = 0;
                        }
                        break;
                    case 2:
                        pfxs[i][1] += multi;
                        pfxs[i][0] += multi;
                        if (pfxs[i][1] > kraky + 4 || pfxs[i][0] > krakx + 4) {
                            pfxs[i][3] = 0;
                        }
                        break;
                    case 3:
                        pfxs[i][1] -= multi;
                        pfxs[i][0] -= multi;
                        if (pfxs[i][1] < -10 || pfxs[i][0] < -10) {
                            pfxs[i][3] = 0;
                        }
                        break;
                    case 4:
                        pfxs[i][0] -= multi;
                        if (pfxs[i][0] < -10) {
                            pfxs[i][3] = 0;
                        }
                        break;
                    case 5:
                        pfxs[i][1] += multi;
                        pfxs[i][0] -= multi;
                        if (pfxs[i][1] > kraky + 4 || pfxs[i][0] < -10) {
                            pfxs[i][3] = 0;
                        }
                        break;
                    case 6:
                        pfxs[i][1] += multi;
                        if (pfxs[i][1] > kraky + 4) {
                            pfxs[i][3] = 0;
                        }
                        break;
                    case 7:
                        pfxs[i][1] -= multi;
                        if (pfxs[i][1] < -10) {
                            pfxs[i][3] = 0;
                        }
                        break;
                }
            }

        }
    }

    // Activa el primer efecto libre, lanzado por la entidad owner
    public void spawnEffect(int index, int direction, int type, int owner) {
        // Takes the first slot whose active flag is 0. When all 27 slots are busy the effect is
        // dropped without notice.
        for (int slot = 0; slot < pfxs.length; slot++) {
            if (pfxs[slot][3] != 0) {
                continue;
            }
            pfxs[slot][5] = owner;
            if (type >= 1 && type <= 3) {
                // Types 1 to 3 are stored as type times ten plus enemigos[owner][2]; for example,
                // type 2 with variant 1 becomes 21. paintEffects only draws 10 to 12, 20 to 22 and
                // 30 to 32, so any other variant stays active but is never drawn.
                pfxs[slot][4] = type * 10 + enemigos[owner][2];
            } else {
                pfxs[slot][4] = type;
            }
            pfxs[slot][3] = 1;
            pfxs[slot][2] = direction;
            switch (type) {
                // Offsets are indexed by direction 0..7 and cast to byte, so values outside
                // -128..127 wrap. For example, with a 16 by 20 sprite, index 1 and direction 1,
                // the shot starts at enemy x + 26, enemy y - 10.
                case 1: {
                    // Desplazamientos por direccion
                    byte[] offsX = {(byte) (sobjs[enemigos[owner][3]][0] + 6 * index), (byte) (sobjs[enemigos[owner][3]][0] + 10 * index),
                            (byte) (sobjs[enemigos[owner][3]][0] + 6 * index - 8), (byte) (-6 * index), (byte) (-10 * index),
                            (byte) (-6 * index + 6), (byte) (sobjs[enemigos[owner][3]][0] / 2 - 3),
                            (byte) (sobjs[enemigos[owner][3]][0] / 2 - 3)};
                    byte[] offsY = {(byte) (-sobjs[enemigos[owner][3]][1] / 2 - 6 * index), (byte) (-sobjs[enemigos[owner][3]][1] / 2),
                            (byte) (-sobjs[enemigos[owner][3]][1] / 2 + 6 * index + 8), (byte) (-sobjs[enemigos[owner][3]][1] / 2 - 6 * index),
                            (byte) (-sobjs[enemigos[owner][3]][1] / 2), (byte) (-sobjs[enemigos[owner][3]][1] / 2 + 6 * index),
                            (byte) (-sobjs[enemigos[owner][3]][1] / 2 + 10 * index), (byte) (-sobjs[enemigos[owner][3]][1] / 2 - 10 * index)};
                    pfxs[slot][0] = enemigos[owner][0] + offsX[pfxs[slot][2]];
                    pfxs[slot][1] = enemigos[owner][1] + offsY[pfxs[slot][2]];
                    break;
                }
                case 2:
                    pfxs[slot][1] = enemigos[owner][1] + 4 + 10 * index;
                    pfxs[slot][0] = enemigos[owner][0] + sobjs[enemigos[owner][3]][0] / 2 - 6;
                    break;
                case 3:
                    // Tres columnas de tres disparos
                    if (index < 3) {
                        pfxs[slot][1] = enemigos[owner][1] + 3 + 10 * index;
                        pfxs[slot][0] = enemigos[owner][0] + sobjs[enemigos[owner][3]][0] / 2 - 6;
                        break;
                    }
                    if (index >= 3 && index < 6) {
                        pfxs[slot][1] = enemigos[owner][1] + 3 + 10 * (index - 3);
                        pfxs[slot][0] = enemigos[owner][0] + sobjs[enemigos[owner][3]][0] / 2 - 6 - 10 - 3 * (index - 3);
                        break;
                    }
                    if (index >= 6 && index < 9) {
                        pfxs[slot][1] = enemigos[owner][1] + 3 + 10 * (index - 6);
                        pfxs[slot][0] = enemigos[owner][0] + sobjs[enemigos[owner][3]][0] / 2 - 6 + 10 + 3 * (index - 6);
                    }
                    break;
                case 6:
                    pfxs[slot][0] = enemigos[owner][0] + sobjs[enemigos[owner][3]][0] / 2 - 2;
                    pfxs[slot][1] = enemigos[owner][1] + 11 + 10 * index;
                    break;
                case 8:
                    // Each index starts 8 px further out along the direction. Directions other
                    // than 1, 4, 6 and 7 keep the slot's previous position.
                    switch (pfxs[slot][2]) {
                        case 1:
                            pfxs[slot][0] = enemigos[owner][0] + 15 + 8 * index;
                            pfxs[slot][1] = enemigos[owner][1] + 1;
                            break;
                        case 4:
                            pfxs[slot][0] = enemigos[owner][0] - 17 - 8 * index;
                            pfxs[slot][1] = enemigos[owner][1] + 1;
                            break;
                        case 6:
                            pfxs[slot][0] = enemigos[owner][0] + 2;
                            pfxs[slot][1] = enemigos[owner][1] + 17 + 8 * index;
                            break;
                        case 7:
                            pfxs[slot][0] = enemigos[owner][0] - 1;
                            pfxs[slot][1] = enemigos[owner][1] - 20 - 8 * index;
                            break;
                    }
                    break;
                case 70: {
                    // Index must be 0..3, or the lookup throws ArrayIndexOutOfBoundsException.
                    // spawnEnemyEffects pairs 0 with down, 1 with up, 2 with left and 3 with
                    // right.
                    byte[] offsX = {-1, -1, -22, 20};
                    byte[] offsY = {22, -25, 1, 1};
                    pfxs[slot][0] = enemigos[owner][0] + offsX[index];
                    pfxs[slot][1] = enemigos[owner][1] + offsY[index];
                    break;
                }
                case 71:
                    switch (pfxs[slot][2]) {
                        case 1:
                            pfxs[slot][0] = enemigos[owner][0] + 20;
                            // Shots line up 25 px apart across the enemy: index 0 at -51, 2 at -1,
                            // 4 at +49.
                            pfxs[slot][1] = enemigos[owner][1] - 1 - 50 + 25 * index;
                            break;
                        case 4:
                            pfxs[slot][0] = enemigos[owner][0] - 23;
                            pfxs[slot][1] = enemigos[owner][1] - 1 - 50 + 25 * index;
                            break;
                        case 6:
                            pfxs[slot][0] = enemigos[owner][0] - 1 - 50 + 25 * index;
                            pfxs[slot][1] = enemigos[owner][1] + 23;
                            break;
                        case 7:
                            pfxs[slot][0] = enemigos[owner][0] - 1 - 50 + 25 * index;
                            pfxs[slot][1] = enemigos[owner][1];
                            break;
                    }
                    break;
            }
            // Only one slot is filled per call, so volleys come from callers looping over index.
            break;
        }
    }

    // Lanza los efectos de ataque de un enemigo segun su tipo
    public void spawnEnemyEffects(int enemy, int direction, int count) {
        // How many effects spawn depends on enemigos[enemy][3]. Types 1 and 6 spawn count shots,
        // type 2 always three, type 3 nine, type 7 four or count, and type 8 up to two per n.
        switch (enemigos[enemy][3]) {
            case 1:
            case 6:
                for (int n = 0; n < count; n++) {
                    spawnEffect(n, direction, enemigos[enemy][3], enemy);
                }
                break;
            case 2:
                for (int n = 0; n < 3; n++) {
                    spawnEffect(n, direction, enemigos[enemy][3], enemy);
                }
                break;
            // Three columns going down, down-left and down-right, matching the index ranges
            // spawnEffect uses for type 3.
            case 3:
                for (int n = 0; n < 3; n++) {
                    spawnEffect(n, 6, enemigos[enemy][3], enemy);
                }
                for (int n = 3; n < 6; n++) {
                    spawnEffect(n, 5, enemigos[enemy][3], enemy);
                }
                for (int n = 6; n < 9; n++) {
                    spawnEffect(n, 2, enemigos[enemy][3], enemy);
                }
                break;
            case 7:
                // State 1 fires one shot each way. State 3 aims count shots at the hero,
                // preferring the horizontal axis, and spawns nothing when both positions match.
                // Other states spawn nothing.
                if (enemigos[enemy][6] == 1) {
                    spawnEffect(0, 6, 70, enemy);
                    spawnEffect(1, 7, 70, enemy);
                    spawnEffect(2, 4, 70, enemy);
                    spawnEffect(3, 1, 70, enemy);
                    break;
                }
                if (enemigos[enemy][6] == 3) {
                    // Hacia el heroe
                    for (int n = 0; n < count; n++) {
                        if (preg[0] > enemigos[enemy][0]) {
                            spawnEffect(n, 1, 71, enemy);
                        } else if (preg[0] < enemigos[enemy][0]) {
                            spawnEffect(n, 4, 71, enemy);
                        } else if (preg[1] > enemigos[enemy][1]) {
                            spawnEffect(n, 6, 71, enemy);
                        } else if (preg[1] < enemigos[enemy][1]) {
                            spawnEffect(n, 7, 71, enemy);
                        }
                    }
                }
                break;
            case 8:
                // Each n can spawn both a horizontal and a vertical shot, taking two slots.
                for (int n = 0; n < count; n++) {
                    if (preg[0] > enemigos[enemy][0]) {
                        spawnEffect(n, 1, 8, enemy);
                    } else if (preg[0] < enemigos[enemy][0]) {
                        spawnEffect(n, 4, 8, enemy);
                    }
                    if (preg[1] > enemigos[enemy][1]) {
                        spawnEffect(n, 6, 8, enemy);
                    } else if (preg[1] < enemigos[enemy][1]) {
                        spawnEffect(n, 7, 8, enemy);
                    }
                }
                break;
        }
    }
}
