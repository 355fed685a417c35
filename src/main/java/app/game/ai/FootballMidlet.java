/*
 * Runs the 32-team cup: it builds the shared images, melodies, formations and players, then
 * switches the display between the flag-select canvas (screen 0) and the CupScreen, passing the
 * picked team and its group mates across. seedGroups fills groupSlots with two teams per group
 * from random draws, except for group i, which takes its two slots from the given formations.
 * findMatchIndex pairs those slots for the round chosen by groupIndex using bracketPairs.
 * compareTeamStrength returns a signed random result for two Formations.
 */
package app.game.ai;

import com.siemens.mp.game.Melody;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import app.game.BaseCanvas;
import app.game.GameAssets;
import app.game.MenuMidlet;

public class FootballMidlet extends MenuMidlet
{

    /**
     * Loads all shared artwork before either screen is created; a missing infobar.png leaves
     * infoBarImage null. The select screen is current first.
     */
    public FootballMidlet()
    {
        fanfare = GameAssets.buildMelody(fanfareNotes, 220);
        jingle = GameAssets.buildMelody(jingleNotes, 75);
        currentCanvas = null;
        screenIndex = -1;
        matchScreen = null;
        selectScreen = null;
        canvasDisplay = null;
        fieldImage = null;
        infoBarImage = null;
        winnerImage = null;
        loserImage = null;
        drawnImage = null;
        championImage = null;
        pairList = new Vector();
        groupSlots = new int[16];
        groupIndex = 0;
        resourceLoader = new GameAssets();
        setCompact(true);
        setLocale(1);
        setTitle("Football 2002");
        int imgHeight = 80;
        fieldImage = GameAssets.loadImage(this, "/img/field.raw", 248, 160);
        winnerImage = GameAssets.loadImage(this, "/img/winner.raw", 104, imgHeight);
        loserImage = GameAssets.loadImage(this, "/img/loser.raw", 104, imgHeight);
        drawnImage = GameAssets.loadImage(this, "/img/draw.raw", 104, imgHeight);
        championImage = GameAssets.loadImage(this, "/img/champion.raw", 104, imgHeight);
        try
        {
            infoBarImage = Image.createImage("/img/infobar.png");
        }
        catch(Exception ignored) { }
        teams = new Formation[2];
        teams[0] = new Formation();
        teams[1] = new Formation();
        players = new Steerer[5];
        for(int i = 0; i < 5; i++)
            players[i] = new Steerer();

        matchScreen = new CupScreen(this);
        selectScreen = new FlagSelectCanvas(this);
        currentCanvas = selectScreen;
        enableMenu();
    }

    /**
     * For each group except i, scores each team by a random draw on the sum of its three ratings,
     * sorts the four ids by score, highest first, and keeps the top two. Group i instead takes its
     * slots from the formation values of formation[0] and formation[1].
     */
    public void seedGroups(int i, Formation formation[])
    {
        for(int group = 0; group < 8; group++)
        {
            if(i != group)
            {
                int scores[] = new int[4];
                int teamIds[] = new int[4];
                // Group g holds team ids 4g to 4g+3, the same layout as the flag grid.
                scores[0] = GameAssets.nextRandom(teamStrengths[group * 4][0] + teamStrengths[group * 4][1] + teamStrengths[group * 4][2]);
                scores[1] = GameAssets.nextRandom(teamStrengths[group * 4 + 1][0] + teamStrengths[group * 4 + 1][1] + teamStrengths[group * 4 + 1][2]);
                scores[2] = GameAssets.nextRandom(teamStrengths[group * 4 + 2][0] + teamStrengths[group * 4 + 2][1] + teamStrengths[group * 4 + 2][2]);
                scores[3] = GameAssets.nextRandom(teamStrengths[group * 4 + 3][0] + teamStrengths[group * 4 + 3][1] + teamStrengths[group * 4 + 3][2]);
                teamIds[0] = group * 4;
                teamIds[1] = group * 4 + 1;
                teamIds[2] = group * 4 + 2;
                teamIds[3] = group * 4 + 3;
                // bubble sort by random score, the two best teams of the group advance
                for(int pass = 0; pass < 4; pass++)
                    for(int j = 0; j < 3; j++)
                        if(scores[j] < scores[j + 1])
                        {
                            // Only a strictly higher later score swaps, so tied teams keep id
                            // order and the lower id ranks first.
                            int tmpScore = scores[j];
                            scores[j] = scores[j + 1];
                            scores[j + 1] = tmpScore;
                            int tmpId = teamIds[j];
                            teamIds[j] = teamIds[j + 1];
                            teamIds[j + 1] = tmpId;
                        }

                // Slot 2g gets the group's first-ranked team and slot 2g+1 the second, filling all
                // 16 entries across eight groups.
                groupSlots[group * 2] = teamIds[0];
                groupSlots[group * 2 + 1] = teamIds[1];
            } else
            {
                groupSlots[group * 2] = formation[0].formation;
                groupSlots[group * 2 + 1] = formation[1].formation;
            }
        }

    }

    /**
     * Rebuilds pairList with the team ids of every pair in round groupIndex and returns the
     * position of the last pair containing team i; if i is in none, 0 is returned, as for the
     * first pair.
     */
    public int findMatchIndex(int i)
    {
        int j = 0;
        pairList.removeAllElements();
        for(int k = 0; k < bracketPairs[groupIndex].length; k++)
        {
            // Bracket entries are groupSlots indices, so slot contents are resolved to team ids at
            // call time.
            IntPair intpair = new IntPair(groupSlots[bracketPairs[groupIndex][k][0]], groupSlots[bracketPairs[groupIndex][k][1]]);
            if(i == intpair.first || i == intpair.second)
                j = k;
            pairList.addElement(intpair);
        }

        return j;
    }

    public BaseCanvas createGameCanvas()
    {
        return selectScreen;
    }

    public BaseCanvas getGameCanvas()
    {
        return currentCanvas;
    }

    /**
     * Stops the current canvas and frees the images of the screen being left, then installs the
     * new one. For screen 1, the pick and group mates are read from the select screen first. Any
     * other non-zero index also shows matchScreen, but with start index 0 and null seeds.
     */
    public void showCanvas(int i)
    {
        screenIndex = i;
        if(currentCanvas != null)
            currentCanvas.deactivate();
        byte savedTeams[] = null;
        byte selected = 0;
        if(i == 1)
        {
            savedTeams = selectScreen.getSavedTeams();
            selected = selectScreen.getSelected();
            selectScreen.releaseImages();
        } else
        {
            matchScreen.releaseImages();
        }
        canvasDisplay = Display.getDisplay(this);
        if(i == 0)
        {
            currentCanvas = selectScreen;
        } else
        {
            matchScreen.setStartIndex(selected);
            matchScreen.setSeeds(savedTeams);
            currentCanvas = matchScreen;
        }
        // showMenu runs before activate so the select screen's images and buffer exist before its
        // thread starts painting.
        currentCanvas.showMenu(buildMenu());
        currentCanvas.activate();
        canvasDisplay.setCurrent(currentCanvas);
    }

    /**
     * Menu help text in German describing the match controls.
     */
    public String getHelpText()
    {
        return "Alle Aktionen auf dem Spielfeld (Anstoss, Einwurf, etc.) beginnen, indem du die 5 dr\u00fcckst.Du kannst immer den Spieler steuern, der dem Ball am n\u00e4chsten steht.Benutze die Zifferntasten, um die Spieler zu steuern (5=Pass, 0=Schuss, l\u00e4nger halten f\u00fcr kraftvolleren Schuss).Hat der Gegner den Ball, k\u00f6nnen deine Spieler mit 0 in Laufrichtung gr\u00e4tschen.Beim Elfmeter funktionieren nur die Tasten 2, 5, 8.";
    }

    public void pauseApp()
    {
        super.pauseApp();
    }

    /**
     * A draw is possible only while matchScreen.groupStage is set.
     */
    int compareTeamIds(int i, int j)
    {
        return compareTeamStrength(new Formation(i, matchScreen), new Formation(j, matchScreen), matchScreen.groupStage);
    }

    /**
     * Draws a magnitude of nextRandom(3)+1 and one value per side from each Formation's
     * playerCount. The result is negative when the second side drew higher and 0 only when flag is
     * set and the draws tie; otherwise it is positive, so without flag a tie goes to the first
     * side.
     */
    int compareTeamStrength(Formation formation, Formation formation1, boolean flag)
    {
        int i = GameAssets.nextRandom(3) + 1;
        int j = GameAssets.nextRandom(formation.playerCount());
        int k = GameAssets.nextRandom(formation1.playerCount());
        if(flag && j == k)
            i = 0;
        else
        if(j < k)
            i = -i;
        return i;
    }

    /**
     * Team ids in teamNames and teamStrengths order, four per group as on the select screen, so
     * 0–3 form group A.
     */
    public static final int TEAM_FRANCE = 0;
    public static final int TEAM_SENEGAL = 1;
    public static final int TEAM_URUGUAY = 2;
    public static final int TEAM_DENMARK = 3;
    public static final int TEAM_SPAIN = 4;
    public static final int TEAM_SLOVENIA = 5;
    public static final int TEAM_PARAGUAY = 6;
    public static final int TEAM_SOUTH_AFRICA = 7;
    public static final int TEAM_BRAZIL = 8;
    public static final int TEAM_TURKEY = 9;
    public static final int TEAM_CHINA = 10;
    public static final int TEAM_COSTA_RICA = 11;
    public static final int TEAM_SOUTH_KOREA = 12;
    public static final int TEAM_POLAND = 13;
    public static final int TEAM_USA = 14;
    public static final int TEAM_PORTUGAL = 15;
    public static final int TEAM_GERMANY = 16;
    public static final int TEAM_SAUDI_ARABIA = 17;
    public static final int TEAM_IRELAND = 18;
    public static final int TEAM_CAMEROON = 19;
    public static final int TEAM_ARGENTINA = 20;
    public static final int TEAM_NIGERIA = 21;
    public static final int TEAM_ENGLAND = 22;
    public static final int TEAM_SWEDEN = 23;
    public static final int TEAM_ITALY = 24;
    public static final int TEAM_ECUADOR = 25;
    public static final int TEAM_CROATIA = 26;
    public static final int TEAM_MEXICO = 27;
    public static final int TEAM_JAPAN = 28;
    public static final int TEAM_BELGIUM = 29;
    public static final int TEAM_RUSSIA = 30;
    public static final int TEAM_TUNISIA = 31;
    /**
     * German display names indexed by team id; the select screen upper-cases them for its title.
     */
    public static final String teamNames[] = {
        "Frankreich", "Senegal", "Uruguay", "D\344nemark", "Spanien", "Slowenien", "Paraguay", "S\374dafrika", "Brasilien", "T\374rkei", 
        "China", "Costa Rica", "S\374dkorea", "Polen", "USA", "Portugal", "Deutschland", "Saudi Arabien", "Irland", "Kamerun", 
        "Argentinien", "Nigeria", "England", "Schweden", "Italien", "Ecuador", "Kroatien", "Mexico", "Japan", "Belgien", 
        "Russland", "Tunesien"
    };
    /**
     * Three ratings per team id, shown as digits on the select screen and summed for seeding; each
     * must stay in 0–9 to index the digit images.
     */
    public static final byte teamStrengths[][] = {
        {
            9, 8, 9
        }, {
            5, 6, 4
        }, {
            4, 7, 6
        }, {
            6, 5, 6
        }, {
            8, 6, 8
        }, {
            4, 6, 5
        }, {
            4, 8, 7
        }, {
            4, 4, 4
        }, {
            9, 7, 8
        }, {
            6, 7, 4
        }, 
        {
            3, 3, 3
        }, {
            5, 5, 5
        }, {
            3, 4, 4
        }, {
            6, 5, 5
        }, {
            4, 6, 4
        }, {
            8, 7, 8
        }, {
            6, 7, 7
        }, {
            4, 4, 5
        }, {
            5, 6, 7
        }, {
            6, 6, 6
        }, 
        {
            8, 8, 8
        }, {
            6, 4, 4
        }, {
            8, 6, 7
        }, {
            5, 7, 6
        }, {
            7, 8, 8
        }, {
            5, 4, 3
        }, {
            6, 5, 5
        }, {
            7, 7, 6
        }, {
            4, 4, 5
        }, {
            6, 6, 5
        }, 
        {
            5, 5, 6
        }, {
            6, 4, 4
        }
    };
    /**
     * Pairs of groupSlots indices per round: round 0 has eight pairs over all 16 slots, e.g. {8,
     * 3} sets group E's first-ranked team against group B's second; rounds 1–3 have four, two and
     * one pair over slots 0–7, 0–3 and 0–1.
     */
    public byte bracketPairs[][][] = {
        {
            {
                8, 3
            }, {
                0, 11
            }, {
                10, 1
            }, {
                2, 9
            }, {
                12, 7
            }, {
                4, 15
            }, {
                14, 5
            }, {
                6, 13
            }
        }, {
            {
                1, 5
            }, {
                0, 4
            }, {
                3, 7
            }, {
                2, 6
            }
        }, {
            {
                1, 2
            }, {
                0, 3
            }
        }, {
            {
                1, 0
            }
        }
    };
    /**
     * Note pairs turned into the fanfare by GameAssets.buildMelody in the constructor.
     */
    static final int fanfareNotes[][] = {
        {
            48, 6
        }, {
            55, 6
        }, {
            61, 35
        }
    };
    Melody fanfare;
    /**
     * Note pairs turned into the jingle by GameAssets.buildMelody in the constructor.
     */
    static final int jingleNotes[][] = {
        {
            25, 3
        }, {
            28, 10
        }, {
            25, 4
        }, {
            28, 4
        }, {
            25, 4
        }, {
            28, 4
        }, {
            25, 4
        }, {
            21, 2
        }, {
            58, 4
        }, {
            25, 4
        }, {
            58, 5
        }, {
            25, 5
        }, {
            23, 3
        }, {
            18, 2
        }, {
            25, 3
        }, {
            23, 9
        }
    };
    Melody jingle;
    /**
     * Canvas on display; showCanvas deactivates it before switching.
     */
    BaseCanvas currentCanvas;
    /**
     * Last index passed to showCanvas, −1 before any switch.
     */
    int screenIndex;
    CupScreen matchScreen;
    FlagSelectCanvas selectScreen;
    Display canvasDisplay;
    public Image fieldImage;
    public Image infoBarImage;
    public Image winnerImage;
    public Image loserImage;
    public Image drawnImage;
    public Image championImage;
    Formation teams[];
    Steerer players[];
    /**
     * IntPair matches of the round last built by findMatchIndex.
     */
    Vector pairList;
    /**
     * Team ids, two per group, written by seedGroups and read through bracketPairs.
     */
    public int groupSlots[];
    /**
     * Round index into bracketPairs, 0 to 3.
     */
    public int groupIndex;
    GameAssets resourceLoader;
}
