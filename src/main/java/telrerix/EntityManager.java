package telrerix;

import javax.microedition.lcdui.Graphics;

/**
 * EntityManager handles all physics, animation and rendering for up to 100
 * active game entities (the two players, movable blocks, elevators and effects).
 *
 * All entity data is stored in parallel arrays indexed by entity slot.
 * Slots 0 and 1 are always the two players.  Player 0 can switch between
 * several forms ("character"), each with its own size, speeds and sprites.
 *
 * Entity type IDs handled here:
 *   0, 1  — the two players
 *   4, 5  — movable blocks (can be pushed, carried and thrown)
 *   7-10  — switchable tiles (they swap with their counterpart and go back to the map)
 *  11     — block dispenser (drops a type 4 block periodically)
 *  12     — elevator (travels vertically until blocked)
 *  13, 14 — moving platforms (add their speed to riders)
 *  15     — hit flash effect
 *  16     — smoke particle
 *  17     — smoke burst (spawns five smoke particles)
 */
public final class EntityManager {
	private final PMIDlet midlet;

	// -----------------------------------------------------------------------
	// Entity pool arrays (100 slots)
	// -----------------------------------------------------------------------

	// Vertical pixel position
	public static int[] posY = new int[100];
	// Horizontal pixel position
    public static int[] posX = new int[100];
	// General-purpose counters (stun time, dispenser delay, ...)
    public static int[] timers = new int[100];
	// Horizontal velocity this tick (positive=right, negative=left)
    public static int[] velX = new int[100];
	// Vertical velocity this tick (positive=down, negative=up)
    public static int[] velY = new int[100];
	// Behavioural state (e.g. 1 = walking, 6 = stunned, 8 = special move)
	public static byte[] states = new byte[100];
	// Action or direction code (players: input action; elevators: travel direction)
    public static byte[] subState = new byte[100];
	// Entity type ID — see header type table
	public static byte[] type = new byte[100];
	// Animation frame index
    public static byte[] frame = new byte[100];
	// Index of the entity this one rides or carries (-1 = none)
    public static byte[] linkIndex = new byte[100];
	// True while the entity is in the air and gravity applies to it
	public static boolean[] airborne = new boolean[100];
    public static boolean[] active = new boolean[100];
	// True while an elevator is travelling
    public static boolean[] locked = new boolean[100];
	// True = entity is currently facing left
    public static boolean[] facingLeft = new boolean[100];
	// Horizontal hit-box size for each entity type (index = type ID)
    public static final byte[] widths = new byte[] {
   14,
   14,
   16,
   16,
   16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16
                                };
	// Vertical hit-box size for each entity type (index = type ID)
    public static final byte[] heights = new byte[] {
   30,
   30,
   16,
   16,
   16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16,
                                 16
                                };
	// Horizontal speed per entity type (pixels/tick)
    public static final int[] speeds = new int[] {
  3,
  3,
                                         0,
                                         0,
                                         2,
                                         2,
                                         0,
                                         0,
                                         0,
                                         0,
                                         0,
                                         0,
                                         0,
                            -3,
                            3
                           };
	// Vertical speed per entity type (jump force for the players, travel speed for elevators)
    public static final int[] jumpSpeeds = new int[] {
  8,
  8,
  0,
  0,
  0,
                               0,
                               0,
                               0,
                               0,
                               0,
                               0,
                               0,
                  1,
                  0,
                  0
                 };
	// Deceleration per block kind the entity stands on
    private static final byte[] friction = new byte[] {
  1,
                                         1,
                                         1,
                                         1,
                                         1,
                                         1,
                                         1,
                                         1,
                                         1,
                                         1,
                                         1,
                                         1,
                                         1,
                                         1,
                      1
                     };
	// Slot of the player currently controlled by input
    public static byte currentPlayer = 0;
	// Current form of player 0
    public static byte character = 0;
	// Running speeds per form
    final byte[] runSpeeds = new byte[] {
   2,
   2,
   2,
   3,
   4,
   9
                             };
	// Jump forces per form
    final byte[] jumpForces = new byte[] {
   9,
   6,
   6,
   3,
   7,
   3
                              };
	// Hit-box width of each form
    static final int[] characterWidths = new int[] {
  14,
  16,
  29,
  15,
  14,
  28
                                         };
	// Hit-box height of each form
	static final int[] characterHeights = new int[] {
  30,
  14,
  18,
  16,
  30,
  10
                                          };
	// Whether each form may jump again while in the air
    final boolean[] jumpable = new boolean[] {
   false,
                                  false,
                                  false,
                                  true,
                                  false,
                                  false
                                 };
	// -----------------------------------------------------------------------
	// Player 0 default form body-part layout
	// Layout: [frame][0 = sprite frame, 1 = x offset, 2 = y offset][body part]
	// -----------------------------------------------------------------------
    private static final byte[][][] morteloFrameTable = new byte[][][] {
   {
    {
     -1,
     0,
     0,
     4,
     0
    },
    {
     -2,
     -5,
                                     -2,
     7,
     4
    },
    {
     -24,
     0,
                             -30,
     -11,
     -36
    }
   },
   {
    {
     3,
     2,
     1,
     2,
     0
    },
    {
     0,
     -6,
     -2,
     9,
     8
    },
    {
     -6,
     3,
     -20,
     -3,
     -23
    }
   },
   {
    {
     1,
     1,
     1,
     2,
     0
    },
    {
     -6,
     -9,
     -2,
     10,
     9
    },
    {
     -15,
     2,
     -21,
     -7,
     -23
    }
   },
   {
    {
     3,
     3,
     1,
     2,
     0
    },
    {
     2,
     -5,
     -2,
     1,
     8
    },
    {
     -5,
     4,
     -19,
     -2,
     -22
    }
   },
   {
    {
     3,
     4,
     1,
     1,
     0
    },
    {
     5,
     -6,
     -2,
     -9,
     8
    },
    {
     -7,
     3,
     -20,
     -14,
     -23
    }
   },
   {
    {
     3,
     5,
     1,
     0,
     0
    },
    {
     10,
     -10,
     -2,
     -9,
     9
    },
    {
     -10,
     2,
     -21,
     -19,
     -24
    }
   },
   {
    {
     4,
     3,
     1,
     4,
     0
    },
    {
     12,
     -5,
     -1,
     11,
     10
    },
    {
     -5,
     4,
     -17,
     0,
     -20
    }
   },
   {
    {
     4,
     2,
     1,
     4,
     0
    },
    {
     12,
     -6,
     -1,
     11,
     10
    },
    {
     -4,
     4,
     -16,
     1,
     -19
    }
   },
   {
    {
     4,
     4,
     1,
     4,
     0
    },
    {
     12,
     -6,
     -1,
     11,
     10
    },
    {
     -4,
     4,
     -16,
     1,
     -19
    }
   },
   {
    {
     4,
     6,
     1,
     4,
     2
    },
    {
     1,
     -15,
     1,
     4,
     12
    },
    {
     -2,
     4,
     -10,
     2,
     -19
    }
   },
   {
    {
     4,
     6,
     0,
     1,
     3
    },
    {
     10,
     -15,
     -1,
     -9,
     3
    },
    {
     -2,
     4,
     -16,
     -10,
     -26
    }
   }
  };
	// Animation frame sequences [id][step]
	// frameSequences[0] = walk cycle (10 steps)
	// frameSequences[1] = push/carry cycle (12 steps)
	// frameSequences[2] = special move (7 steps)
    private static final byte[][] frameSequences = new byte[][] {
   {
    1,
    2,
    2,
    1,
    3,
    4,
    5,
    5,
    4,
    3
   },
   {
    6,
    6,
    6,
    7,
    7,
    7,
    6,
    6,
    6,
    8,
    8,
    8
   },
   {
    6,
    6,
    7,
    8,
    8,
    8,
    3
   }
  };
	// Sprite clip data for player 0's default form
    private static int[] brMortFrameWidths = new int[] {
   9,
                                 13,
                                 14,
                                 13,
                                 11
                                };
    private static int[] cuMortFrameWidths = new int[] {
   14,
                  15
                 };
    private static int[] piMortFrameWidths = new int[] {
   20,
                   28,
                   24,
                   16,
                   23,
                   29,
                   35
                  };
    private static int[] piMortFrameHeights = new int[] {
   16,
                   14,
                   14,
                   14,
                   14,
                   14,
                   14
                  };
    private static final FrameClip piMortSprite = new FrameClip("pi_mort", 7, 7, 10, 19, piMortFrameWidths, piMortFrameHeights, true, false);
    private static final FrameClip brMortSprite = new FrameClip("br_mort", 5, 6, 10, 17, brMortFrameWidths, null, true, false);
    private static final FrameClip cuMortSprite = new FrameClip("cu_mort", 2, 6, 10, 23, cuMortFrameWidths, null, true, false);
    private static int[] cabMortFrameWidths = new int[] {
   16,
                   16,
                   16,
                   16
                  };
    private static int[] cabMortFrameHeights = new int[] {
   9,
                   9,
                   14,
                   12
                  };
    private static final FrameClip cabMortSprite = new FrameClip("cab_mort", 4, 1, 20, 10, cabMortFrameWidths, cabMortFrameHeights, true, false);
    private static int[] ranaFrameWidths = new int[] {
   19,
                  24,
                  22
                 };
    private static int[] ranaFrameHeights = new int[] {
   21,
                  22,
                  26
                 };
    private static final FrameClip ranaSprite = new FrameClip("d_rana", 3, 3, 20, 20, ranaFrameWidths, ranaFrameHeights, true, false);
    private static int[] lagFrameWidths = new int[] {
   38,
                  9,
                  10,
                  10
                 };
    private static int[] lagFrameHeights = new int[] {
   15,
                  8,
                  9,
                  9
                 };
    private static final FrameClip lagSprite = new FrameClip("d_lag", 4, 4, 20, 20, lagFrameWidths, lagFrameHeights, true, false);
    private static final byte[][][] pajFrameTable = new byte[][][] {
   // form 3 layout: [frame][0 = sprite frame, 1 = x offset, 2 = y offset][part]
   {
    {
     1,
     2
    },
    {
     0,
     4
    },
    {
     0,
     -12
    }
   },
   {
    {
     1,
     3
    },
    {
     0,
     6
    },
    {
     0,
     5
    }
   }
  };

    private static int[] pajFrameWidths = new int[] {
   25,
                  27,
                  10,
                  10
                 };
    private static int[] pajFrameHeights = new int[] {
   18,
                  17,
                  13,
                  13
                 };
    private static final FrameClip pajSprite = new FrameClip("d_paj", 4, 4, 30, 30, pajFrameWidths, pajFrameHeights, true, false);
    private static final byte[][][] tortFrameTable = new byte[][][] {
   // form 2 layout: [frame][0 = sprite frame, 1 = x offset, 2 = y offset][part]
   {
    {
     3,
     0,
     3,
     1
    },
    {
     33,
     0,
     6,
     19
    },
    {
     12,
     0,
     15,
     15
    }
   },
   {
    {
     2,
     0,
     2,
     2
    },
    {
     32,
     0,
     5,
     22
    },
    {
     15,
     -1,
                             15,
     13
    }
   },
   {
    {
     2,
     0,
     1,
     3
    },
    {
     29,
     0,
     1,
     22
    },
    {
     12,
     0,
     15,
     15
    }
   },
   {
    {
     2,
     0,
     2,
     2
    },
    {
     32,
     0,
     5,
     22
    },
    {
     10,
     -1,
     12,
     15
    }
   },
   {
    {
     2,
     0,
     2,
     2
    },
    {
     32,
     0,
     5,
     22
    },
    {
     14,
     0,
     15,
     15
    }
   }
  };

    private static final byte[][][] lagFrameTable = new byte[][][] {
   {
    {
     0,
     3,
     2
    },
    {
     -3,
     -1,
     16
    },
    {
     -22,
     -10,
     -11
    }
   },
   {
    {
     0,
     2,
     3
    },
    {
     -3,
     -1,
     16
    },
    {
     -23,
     -10,
     -11
    }
   },
   {
    {
     0,
     1,
     1
    },
    {
     -3,
     4,
     19
    },
    {
     -23,
     -10,
                             -10
    }
   }
  };

    private static int[] tortFrameWidths = new int[] {
   41,
                  8,
                  7,
                  8
                 };
    private static int[] tortFrameHeights = new int[] {
   18,
                  9,
                  9,
                  9
                 };
    private static final FrameClip tortSprite = new FrameClip("d_tort", 4, 4, 56, 24, tortFrameWidths, tortFrameHeights, true, false);
    private static final FrameClip hostiaSprite = new FrameClip("hostia", 5, 0, 6, false, null);
    private static int[] humoFrameWidths = new int[] {
   21,
                  22,
                  21,
                  20,
                  21
                 };
    private static int[] humoFrameHeights = new int[] {
   12,
                  18,
                  22,
                  23,
                  21
                 };
    private static final FrameClip humoSprite = new FrameClip("humo", 5, 5, 21, 12, humoFrameWidths, humoFrameHeights, true, false);
    private static final byte[][][] filemonFrameTable = new byte[][][] {
   // Player 1 layout: [frame][0 = sprite frame, 1 = x offset, 2 = y offset][body part]
   {
    {
     4,
     0,
     0,
     0,
     1
    },
    {
     5,
     0,
     0,
     -2,
     4
    },
    {
     -34,
     -40,
     -26,
     -36,
     -57
    }
   },
   {
    {
     3,
     1,
     2,
     0,
     0
    },
    {
     4,
     1,
     0,
     3,
     8
    },
    {
     -30,
     -34,
     -22,
     -32,
     -49
    }
   },
   {
    {
     4,
     1,
     1,
     3,
     0
    },
    {
     0,
     1,
     -5,
     6,
     8
    },
    {
     -32,
     -33,
     -21,
     -30,
     -47
    }
   },
   {
    {
     4,
     1,
     3,
     0,
     0
    },
    {
     1,
     1,
     -2,
     4,
     8
    },
    {
     -33,
     -35,
     -23,
     -32,
     -50
    }
   },
   {
    {
     3,
     1,
     4,
     1,
     0
    },
    {
     5,
     1,
     -5,
     -1,
     7
    },
    {
     -29,
     -34,
     -22,
     -31,
     -49
    }
   },
   {
    {
     3,
     1,
     5,
     2,
     0
    },
    {
     9,
     1,
     -8,
     -5,
     7
    },
    {
     -29,
     -35,
     -23,
     -34,
     -50
    }
   },
   {
    {
     5,
     1,
     3,
     5,
     1
    },
    {
     6,
     -2,
     -5,
     6,
     6
    },
    {
     -31,
     -34,
     -23,
     -29,
     -48
    }
   },
   {
    {
     5,
     1,
     4,
     5,
     1
    },
    {
     6,
     -2,
     -8,
     6,
     6
    },
    {
     -30,
     -33,
     -22,
     -28,
     -47
    }
   },
   {
    {
     5,
     1,
     2,
     5,
     1
    },
    {
     6,
     -2,
     -3,
     6,
     6
    },
    {
     -30,
     -33,
     -22,
     -28,
     -47
    }
   },
   {
    {
     4,
     0,
     6,
     2,
     3
    },
    {
     3,
     -1,
     -14,
     -10,
     3
    },
    {
     -19,
     -25,
     -19,
     -24,
     -42
    }
   },
   {
    {
     4,
     0,
     6,
     3,
     2
    },
    {
     3,
     -1,
     -14,
     1,
     3
    },
    {
     -19,
     -25,
     -19,
     -21,
     -39
    }
   }
  };

	// Player 1 sprite clip data
    private static final int[] piFilFrameWidths = new int[] {
   16,
                   24,
                   17,
                   16,
                   22,
                   26,
                   32
                  };
    private static final int[] piFilFrameHeights = new int[] {
   19,
                   16,
                   16,
                   18,
                   16,
                   16,
                   14
                  };
    private static final FrameClip piFilSprite = new FrameClip("pi_fil", 7, 7, 22, 26, piFilFrameWidths, piFilFrameHeights, true, false);
    private static final int[] cabFilFrameWidths = new int[] {
   13,
                   13,
                   13,
                   13
                  };
    private static final int[] cabFilFrameHeights = new int[] {
   15,
                   16,
                   15,
                   17
                  };
    private static final FrameClip cabFilSprite = new FrameClip("cab_fil", 4, 1, 16, 20, cabFilFrameWidths, cabFilFrameHeights, true, false);
    private static final int[] cuFilFrameWidths = new int[] {
   11,
                   13
                  };
    private static final int[] cuFilFrameHeights = new int[] {
   14,
                   12
                  };
    private static final FrameClip cuFilSprite = new FrameClip("cu_fil", 2, 2, 15, 18, cuFilFrameWidths, cuFilFrameHeights, true, false);
    private static final int[] brFilFrameWidths = new int[] {
   9,
                   9,
                   11,
                   12,
                   7,
                   16
                  };
    private static final int[] brFilFrameHeights = new int[] {
   20,
                   15,
                   13,
                   13,
                   6,
                   10
                  };
    private static final FrameClip brFilSprite = new FrameClip("br_fil", 6, 6, 12, 26, brFilFrameWidths, brFilFrameHeights, true, false);
    private static final byte[][][] futbolFrameTable = new byte[][][] {
   {
    {
     1,
     0,
     0,
     0,
     0
    },
    {
     1,
     -1,
     -3,
     6,
     -2
    },
    {
     -46,
     -51,
                                 -21,
     -55,
     -44
    }
   },
   {
    {
     2,
     1,
     2,
     1,
     4
    },
    {
     0,
     2,
     -2,
     13,
     2
    },
    {
     -37,
     -43,
                                 -20,
     -46,
     -35
    }
   },
   {
    {
     2,
     1,
     1,
     1,
     5
    },
    {
     -2,
     2,
     -5,
     13,
     3
    },
    {
     -43,
     -44,
                                 -21,
     -47,
     -36
    }
   },
   {
    {
     6,
     1,
     3,
     1,
     3
    },
    {
     6,
     2,
     -1,
     13,
     -1
    },
    {
     -28,
     -42,
                                 -19,
     -45,
     -36
    }
   },
   {
    {
     6,
     1,
     4,
     1,
     2
    },
    {
     10,
     2,
     -1,
     13,
     -5
    },
    {
     -32,
     -43,
                                 -20,
     -46,
     -37
    }
   },
   {
    {
     6,
     1,
     5,
     1,
     1
    },
    {
     12,
     2,
     -6,
     13,
     -4
    },
    {
     -36,
     -44,
                                 -21,
     -47,
     -43
    }
   },
   {
    {
     6,
     0,
     3,
     1,
     2,
     -1
    },
    {
     2,
     -3,
     -3,
     5,
     -10,
     0
    },
    {
     -33,
     -50,
     -20,
     -55,
     -45,
     -71
    }
   },
   {
    {
     6,
     0,
     2,
     1,
     1,
     0
    },
    {
     8,
     -3,
     -4,
     5,
     -9,
     8
    },
    {
     -38,
     -49,
                                 -19,
     -54,
     -48,
     -10
    }
   },
   {
    {
     6,
     1,
     1,
     1,
     1,
     1
    },
    {
     9,
     -3,
     -10,
     5,
     -9,
     22
    },
    {
     -39,
     -50,
     -27,
     -53,
     -50,
     -24
    }
   }
  };

    private static final int[] brFutbolFrameWidths = new int[] {
   16,
                     10,
                     14,
                     16,
                     18,
                     18,
                     13
                    };
    private static final int[] brFutbolFrameHeights = new int[] {
   21,
                     17,
                     15,
                     16,
                     14,
                     12,
                     12
                    };
    private static final FrameClip brFutbolSprite = new FrameClip("br_futbol", 7, 7, 21, 28, brFutbolFrameWidths, brFutbolFrameHeights, true, false);
    private static final int[] piFutbolFrameWidths = new int[] {
   20,
                      29,
                      24,
                      16,
                      23,
                      29
                     };
    private static final int[] piFutbolFrameHeights = new int[] {
   16,
                      14,
                      14,
                      15,
                      14,
                      15
                     };
    private static final FrameClip piFutbolSprite = new FrameClip("pi_futbol", 6, 6, 28, 22, piFutbolFrameWidths, piFutbolFrameHeights, true, false);
    private static final int[] trFutbolFrameWidths = new int[] {
   14,
                      15
                     };
    private static final int[] trFutbolFrameHeights = new int[] {
   23,
                      18
                     };
    private static final FrameClip trFutbolSprite = new FrameClip("tr_futbol", 2, 2, 18, 31, trFutbolFrameWidths, trFutbolFrameHeights, true, false);
    private static final int[] iconFrameWidths = new int[] {
   22,
                    18,
                    22,
                    18
                   };
    private static final int[] iconFrameHeights = new int[] {
   12,
                    21,
                    12,
                    21
                   };
    public static final FrameClip iconSprite = new FrameClip("icn", 4, 1, 20, 14, iconFrameWidths, iconFrameHeights, false, false);
    private static final int[] ballFrameWidths = new int[] {
   32,
                    31,
                    32,
                    31
                   };
    private static final int[] ballFrameHeights = new int[] {
   16,
                    13,
                    16,
                    14
                   };
    private static final FrameClip ballSprite = new FrameClip("bol", 4, 1, 32, 16, ballFrameWidths, ballFrameHeights, false, false);
	// Hit-reaction flags for the two players; they choose the frame drawn while stunned
	public static boolean player0Scared = false;
	public static boolean player0Dazed = false;
	public static boolean player1Dazed = false;
	public static boolean player1Scared = false;
	// Frame counter (0-4) for the stun effect drawn over a hit player
    public int frameTick = 0;
	// Forms player 0 may switch to, per level: [level][form]
    private static final boolean[][] allowedMoves = new boolean[][] {
   {
    true,
     true,
                                         false,
     false,
     true,
     false
   },
   {
    true,
     true,
     true,
     false,
     false,
     false
   },
   {
    true,
     false,
     false,
     true,
     false,
     false
   },
   {
    true,
     false,
     true,
     false,
     false,
     true
   },
   {
    true,
     false,
     false,
     true,
     true,
     false
   },
   {
    true,
     true,
     false,
     false,
     false,
     false
   },
   {
    true,
     true,
     false,
     false,
     false,
     true
   },
   {
    true,
     true,
     false,
     false,
     true,
     false
   },
   {
    true,
     false,
     true,
     false,
     true,
     false
   },
   {
    true,
     false,
     true,
     false,
     false,
     true
   },
   {
    true,
     false,
     false,
     true,
     false,
     false
   },
   {
    true,
     true,
     true,
     false,
     false,
     false
   },
   {
    true,
     false,
     false,
     true,
     false,
     true
   },
   {
    true,
     false,
     false,
     false,
     true,
     false 
   }
  };
	// -----------------------------------------------------------------------
	// Constructor
	// -----------------------------------------------------------------------

    public EntityManager(PMIDlet midlet) {
        this.midlet = midlet;
    }

	// -----------------------------------------------------------------------
	// Level initialisation
	// -----------------------------------------------------------------------

	/**
	 * Resets all entity slots to their default state and spawns the two
	 * player entities.  Refills both energy bars.
	 */
    public final void reset(int unused) {
        for (int i = 0; i < 100; ++i) {
            active[i] = false;
            airborne[i] = false;
            locked[i] = false;
            facingLeft[i] = false;
            states[i] = 0;
            frame[i] = 0;
            subState[i] = 0;
            posX[i] = 0;
            posY[i] = 0;
            timers[i] = 0;
            // A type of -1 marks a slot that has never been filled. spawn() overwrites it, and
            // linkIndex is reset there as well.
            type[i] = -1;
            velX[i] = 0;
            velY[i] = 0;
        }
		// Spawn the two players at their level positions
        spawn((byte) 0, Level.initialPlayerX, Level.initialPlayerY, 0);
        // Both slots were just cleared and spawn() takes the first free one, so these two calls
        // must run first for the players to get slots 0 and 1.
        spawn((byte) 1, Level.finalPlayerX, Level.finalPlayerY, 0);
        // 31 is a full bar. At 4 per hit, the eighth hit takes it from 3 to -1, and from then on
        // collisions are disabled for that player.
        GameScreen.player0Energy = 31;
        GameScreen.player1Energy = 31;
        midlet.gameLogic.updateCamera(true);
    }

	// -----------------------------------------------------------------------
	// spawn() — find a free slot and initialise an entity
	// -----------------------------------------------------------------------

	/**
	 * Finds the first inactive slot and initialises it with the given type
	 * and world position.  Returns the slot index, or -1 if no slot is free.
	 *
	 * @param entityType  see entity type table at the top of this file
	 * @param x           initial pixel X
	 * @param y           initial pixel Y
	 * @param fallback    initial frame for types outside 2-14 (stored negated)
	 * @return            slot index allocated, or -1
	 */
    public final int spawn(byte entityType, int x, int y, int fallback) {
		// Find first inactive slot
        int slot = -1;
        // Linear scan for the first inactive slot. When all 100 are in use, -1 is returned and
        // nothing is initialised.
        int i = 0;
        while (i < 100) {
            if (!active[i]) {
                slot = i;
                break;
            }
            ++i;
        }
        if (slot != -1) {
            active[slot] = true;
            locked[slot] = false;
            airborne[slot] = false;
            type[slot] = entityType;
            linkIndex[slot] = -1;
            posX[slot] = x;
            posY[slot] = y;
            velX[slot] = 0;
            velY[slot] = 0;
            timers[slot] = 0;
            subState[slot] = 0;
            states[slot] = 1;
            // Types 2-14 draw tile-sheet frame type - 1, so type 4 uses frame 3.
            if (entityType > 1 && entityType < 15) {
                frame[slot] = (byte)(entityType - 1);
                // The vertical check is re-run for both players against the new entity, so a
                // player overlapping it is snapped or linked at once instead of on the next tick.
                checkEntityCollision(0, posX[0], posY[0], velX[0], velY[0], 0, (byte) 0, true);
                checkEntityCollision(1, posX[1], posY[1], velX[1], velY[1], 1, (byte) 0, true);
            } else {
                // Smoke particles get frame -si, and paintItem() draws nothing below frame 0.
                // Particle 0 shows at once, while particle 4 appears only after four ticks of
                // updateByType() counting its frame up, which staggers the burst.
                frame[slot] = (byte)(-fallback);
            }
			// Type-specific initialisation
            if (entityType == 15) {
                // The hit flash is raised 11 px. Its frame counts down by halves in
                // updateByType(), and paintItem() draws frame >> 4.
                posY[slot] -= 11;
                frame[slot] = (byte)(hostiaSprite.frameCount << 3);
            } else if (entityType == 17) {
			// Type 17: smoke burst — occupies no slot, spawns 5 smoke particles instead
                int[] starXs = new int[]{2, 12, 18, 8, 8};
                int[] starYs = new int[]{23, 16, 18, 16, 24};
                // Offsets are doubled, so particle 0 lands at (x - 7 + 4, y - 40 + 46) = (x - 3, y
                // + 6).
                int bx = x - 7;
                int by = y - 40;
                // The burst gives up its slot before spawning. The first particle therefore reuses
                // that same slot, and a type 17 entity is never left active.
                active[slot] = false;
                int si = 0;
                while (si < 5) {
                    spawn((byte) 16, bx + (starXs[si] << 1), by + (starYs[si] << 1), si);
                    ++si;
                }
            } else if (entityType == 4 || entityType == 5) {
			// Movable block: a block resting on top of it is released as well
                byte row = Level.rowAt(y);
                byte col = Level.colAt(x);
                byte blockKind = (byte)(Level.blocks[row - 1][col] >> 4 & 0xF);
                if (blockKind == 4 || blockKind == 5) {
                    // spawnFromTile() spawns another type 4/5 entity, which checks the row above
                    // it in turn. A whole stack of block tiles is therefore released, one per
                    // level, upward. Passing vy 1 leaves each released block grounded.
                    spawnFromTile(blockKind, (byte)(row - 1), col, 0, 1);
                }
            }
        }
        return slot;
    }

	// -----------------------------------------------------------------------
	// Physics & collision
	// -----------------------------------------------------------------------

	/**
	 * Applies a knockback impulse to an entity and spawns a hit flash on it.
	 * Players lose energy (unless already stunned) and enter the stunned state.
	 */
	private final void knockback(int newVelX, int newVelY, int index) {
        // A zero component leaves that velocity unchanged, so knockback(0, 0, i) only flashes,
        // stuns and plays the sound.
        if (newVelX != 0) {
            velX[index] = newVelX;
        }
        if (newVelY != 0) {
            velY[index] = newVelY;
        }
        int halfWidth = 0;
		// Spawn the hit flash centred on the entity
        if (type[index] == 0) {
            // This holds a full width and is halved below. Every entity other than player 0 uses
            // widths[1] = 14, so its flash is placed at posX + 7.
            halfWidth = characterWidths[character];
        } else {
            halfWidth = widths[1];
        }
        spawn((byte) 15, posX[index] + (halfWidth >> 1), posY[index], 0);
		// For player entities (0 or 1): set state to 6 (hit) and reduce the energy bar
        if (type[index] == 0 || type[index] == 1) {
            // Energy drops only on the first hit of a stun. Hits taken while already in state 6
            // cost nothing, but they do restart the stun timer.
            if (type[index] == 0 && states[index] != 6) {
                GameScreen.player0Energy -= 4;
            } else if (type[index] == 1 && states[index] != 6) {
                GameScreen.player1Energy -= 4;
            }
            states[index] = 6;
            // The stun counter restarts from 0, and updateState() releases the player once it has
            // reached 17, about 18 ticks later.
            timers[index] = 0;
        }
        SoundManager.playMusic((byte)3);
    }

	/**
	 * Applies gravity to airborne entities, or friction from the block below
	 * to entities on the ground, then delegates to moveEntity().
	 */
	private final void decelerate(int index) {
        // Gravity adds 1 px per tick, and there is no cap on falling
        // speed.
        if (airborne[index]) {
            ++velY[index];
        } else {
            int row = Level.rowAt(posY[index]) + 1;
            // The row under the feet is clamped, so an entity on the bottom row never reads past
            // the map.
            if (row > Level.mapHeight - 1) {
                row = Level.mapHeight - 1;
            }
			// Apply friction from the block they're standing on
            if (!airborne[index]) {
                // A rider takes its speed from its carrier and gets no friction of its own.
                if (linkIndex[index] == -1) {
                    byte kind = (byte)(Level.blocks[row][Level.colAt(posX[index])] >> 4 & 0xF);
                    // Friction is skipped exactly when the state is 5; every other state slows by
                    // friction[kind] each tick.
                    if (states[index] != 5 || states[index] == 7 && velX[index] > 1) {
                        if (velX[index] > 0) {
                            velX[index] -= friction[kind];
							// Form 5 slows down faster
                            if (character == 5) {
                                --velX[index];
                            }
                        } else if (velX[index] < 0) {
                            velX[index] += friction[kind];
                            if (character == 5) {
                                ++velX[index];
                            }
                        }
                    }
                }
            }
        }
        moveEntity(index);
    }

	/**
	 * Integrates velocity into position for an entity, with collision
	 * resolution on both axes.  Also clamps to the map, handles falling out
	 * of the map, and settles loose blocks into the map.
	 */
	private final void moveEntity(int index) {
        byte subStateValue = subState[index];
        // Player 0's box comes from the form tables. Everything else uses the type
        // tables heights[] and widths[].
        int heightValue = (index == 0) ? characterHeights[character] : heights[type[index]];
        int widthValue = (index == 0) ? characterWidths[character] : widths[type[index]];
		// Entities of type < 6: resolve collisions on each axis independently
        if (type[index] < 6) {
            // xStep 0 marks a rider that has its own input. Such a rider moves horizontally even
            // when an entity is in the way.
            int xStep = 1;
            int yStep = 2;
            byte linked = linkIndex[index];
			// If linked to a carrier, inherit its velocity
            if (linked != -1 && active[linked] && !airborne[index]) {
                // With no input (subState 0) a rider copies its carrier's X speed. With input it
                // keeps its own speed, and moving platforms (types 13/14) add theirs on top.
                if (subState[index] == 0) {
                    velX[index] = velX[linked];
                } else {
                    xStep = 0;
                    if (type[linked] == 13 || type[linked] == 14) {
                        velX[index] += velX[linked];
                    }
                }
                // A rider always takes its carrier's vertical speed, so it travels with an
                // elevator.
                velY[index] = velY[linked];
            }
			// Nothing below: the entity starts falling
            if (!airborne[index]) {
                // The entity probes 2 px down. With neither an entity nor a tile below, it becomes
                // airborne.
                if (!checkEntityCollision(index, posX[index], posY[index], velX[index], 2, type[index], (byte) 0, true)
                        && !resolveTileCollision(index, posX[index], posY[index], velX[index], 2, type[index], (byte) 0, false)) {
                    // An entity riding a grounded carrier stays grounded even when the probe finds
                    // nothing.
                    if (linked == -1 || linked != -1 && !airborne[linked]) {
                        airborne[index] = true;
                    }
                }
            }
			// Horizontal move + collision resolution
            if (resolveTileCollision(index, posX[index], posY[index], velX[index], velY[index], type[index], (byte) 1, true)) {
				// Forms 3 and 5 bounce back when hitting a wall in the air
                if (airborne[index] && index == 0 && (character == 3 || character == 5)) {
                    player0Dazed = true;
                    knockback(-velX[index], 0, index);
                }
            } else if (!checkEntityCollision(index, posX[index], posY[index], velX[index], velY[index], type[index], (byte) 1, true) || xStep == 0) {
				// No wall collision — apply horizontal displacement
                posX[index] += velX[index];
            }
			// Vertical move + collision resolution
            if (resolveTileCollision(index, posX[index], posY[index], velX[index], velY[index], type[index], (byte) 0, true)) {
				// Forms 1 and 3 bounce back when hitting a ceiling
                if (velY[index] < 0 && index == 0 && (character == 3 || character == 1)) {
                    // The ceiling bounce is skipped when blockAtPixel(), 14 px below posY, returns
                    // 8 at the left edge or 7/8 at the right edge.
                    if (!(Level.blockAtPixel(posX[index], posY[index] + 14) == 8
                            || Level.blockAtPixel(posX[index], posY[index] + 14) == 8
                            || Level.blockAtPixel(posX[index] + characterWidths[character], posY[index] + 14) == 7
                            || Level.blockAtPixel(posX[index] + characterWidths[character], posY[index] + 14) == 8)) {
                        player0Scared = true;
                        knockback(0, -velY[index], index);
                    }
                }
            } else if (states[index] != 3 && checkEntityCollision(index, posX[index], posY[index], velX[index], velY[index], type[index], (byte) 0, true)) {
				// Entity blocked vertically — don't apply Y displacement
            } else {
                posY[index] += velY[index];
            }
			// Elevators move without collision checks
        } else if (type[index] == 12) {
            // Elevators move without collision checks; updateByType() stops them from the map
            // instead.
            posX[index] += velX[index];
            posY[index] += velY[index];
        }
		// Clamp to the map's horizontal bounds
        int mapPixelWidth = Level.mapWidth * 16;
        if (posX[index] < 0) {
            if (index < 2) {
                posX[index] = 0;
			} else {
				// Other entities that leave the map are deactivated
                active[index] = false;
            }
        } else if (posX[index] > mapPixelWidth) {
            if (index < 2) {
                posX[index] = mapPixelWidth;
            } else {
                active[index] = false;
            }
        }
		// Both players at a map edge: level state 10
        if (index == 0 && ((posX[0] < 16) || (posX[0] > mapPixelWidth - 16))
                && ((posX[1] < 16) || (posX[1] > mapPixelWidth - 16))) {
            midlet.gameLogic.state = 10;
        }
		// Kill entity if it falls through the bottom of the map
        int mapPixelHeight = Level.mapHeight * 16;
        // posY is the bottom of the box, so posY - height < 0 means the head is above the map. The
        // entity is only removed once its whole body is below the last row.
        if (posY[index] - heightValue < 0) {
            posY[index] = heightValue;
        } else if (posY[index] - heightValue + 1 > mapPixelHeight) {
            active[index] = false;
            if (index == 0 || index == 1) {
                // A player falling out sets the game state to 5 and refills both bars.
                midlet.gameLogic.loading = true;
                GameScreen.animStep = 0;
                GameScreen.frame = 0;
                midlet.gameLogic.state = 5;
                GameScreen.player0Energy = 31;
                GameScreen.player1Energy = 31;
            }
        }
		// Movable blocks (types 4 and 5)
        if (states[index] != 3 && (type[index] == 4 || type[index] == 5)) {
            if (states[index] == 7 || states[index] == 5) {
			// Loose block on the ground: put it back into the map once aligned
                if (!airborne[index]) {
                    byte tileBelow = Level.blockAtPixel(posX[index], posY[index] + 1);
                    // Grounded, aligned to the grid and standing on a solid cell, the block is
                    // handed back to the map and its slot is freed.
                    if (posX[index] % 16 == 0) {
                        if (Level.blockFlags[tileBelow]) {
                            active[index] = false;
                            Level.placeItem(index, posX[index], posY[index], type[index]);
                        }
                    } else {
                        // A block that stands still off the grid is nudged 1 px per tick toward
                        // the nearer column. For example, posX 37 (offset 5) moves left to 32, and
                        // posX 41 (offset 9) moves right to 48.
                        if (linkIndex[index] == -1 && velY[index] == 0 && velX[index] == 0) {
                            if (posX[index] % 16 <= 8) {
                                velX[index] = -1;
                            } else {
                                velX[index] = 1;
                            }
                        }
                        // State 5 is the one state decelerate() skips friction for. Because of
                        // that, the 1-pixel nudge set above survives every tick until the block
                        // reaches the column.
                        states[index] = 5;
                        // Nearly aligned over a one-tile gap: drop into it
                        if ((posX[index] % 16 <= 2 || posX[index] % 16 >= 14) && velY[index] == 0 && Math.abs(velX[index]) <= 2) {
                            byte centerBlock = Level.blockAtPixel(posX[index] + 8, posY[index] + 8);
                            byte leftBlock = Level.blockAtPixel(posX[index] - 8, posY[index] + 8);
                            byte rightBlock = Level.blockAtPixel(posX[index] + 24, posY[index] + 8);
                            if (Level.blockFlags[leftBlock] && !Level.blockFlags[centerBlock] && Level.blockFlags[rightBlock]) {
                                if (posX[index] % 16 <= 2) {
                                    posX[index] = posX[index] - posX[index] % 16;
                                } else {
                                    posX[index] = posX[index] + (16 - posX[index] % 16);
                                }
                                posY[index] += 2;
                                velX[index] = 0;
                                velY[index] = 0;
                                airborne[index] = true;
                            }
                        }
                    }
                }
            } else {
                // A block that is being pushed or carried is released to state 7 once its owner is
                // at a different posY or the block is airborne.
                try {
                    int partner = findOwnerPlayer(index);
                    if (partner != -1) {
                        if (posY[partner] != posY[index] || airborne[index]) {
                            states[index] = 7;
                            linkIndex[partner] = -1;
                            states[partner] = 0;
                            frame[partner] = 0;
                        }
                        // When the owner is in state 5 and the block reaches a column, both stop
                        // and the owner goes back to state 4.
                        if (states[partner] == 5 && posX[index] % 16 == 0) {
                            subState[partner] = 0;
                            subState[index] = 0;
                            velX[partner] = 0;
                            velX[index] = 0;
                            states[partner] = 4;
                        }
                    }
                } catch (RuntimeException e1) {
                    System.out.println("EXCEPCION!!!!!");
                }
            }
        }
    }

	/**
	 * Checks the map tiles the entity would cross when moving by dy
	 * (dir 0, vertical) or dx (dir 1, horizontal).
	 *
	 * When check is set, the entity is snapped against the first solid tile
	 * and its velocity adjusted; thrown blocks bounce and knock loose blocks
	 * they hit.  Tiles of kind 8 knock the entity back.  A player whose energy
	 * bar is empty collides with nothing.
	 *
	 * @param index     entity slot
	 * @param x         pixel X position before move
	 * @param y         pixel Y position before move
	 * @param dx        horizontal velocity for this tick
	 * @param dy        vertical velocity for this tick
	 * @param entityType entity's type ID (used for hit-box size)
	 * @param dir       0=vertical (floor/ceiling), 1=horizontal (wall)
	 * @param check     if true, snap the entity's position to the tile hit
	 * @return          true if the entity hit a solid tile
	 */
	public boolean resolveTileCollision(int index, int x, int y, int dx, int dy, int entityType, byte dir, boolean check) {
        boolean hit = false;
        int blocked = 0;
		// A player with an empty energy bar collides with nothing
        if (index == 0 && GameScreen.player0Energy <= 0) {
            blocked = 1;
        }
        if (index == 1 && GameScreen.player1Energy <= 0) {
            blocked = 1;
        }
        if (blocked == 0) {
            int boxH = (index == 0) ? characterHeights[character] : heights[entityType];
            int boxW = (index == 0) ? characterWidths[character] : widths[entityType];
            switch (dir) {
			// Vertical collision: scan tile rows overlapping the entity's hit-box
                case 0: {
                    // This holds the entity's current X, not the x argument, so vertical scans
                    // always use the stored position.
                    int posXLocal = posX[index];
                    if (dy < 0) {
					// Moving upward — check tiles above entity's head
                        byte rowFrom = Level.rowAt(y - boxH + 1 + dy);
                        byte rowTo   = (byte)(Level.rowAt(y - boxH + 1) + 1);
                        byte colFrom = Level.colAt(posXLocal);
                        byte colTo   = (byte)(Level.colAt(posXLocal + boxW - 1) + 1);
                        // The first solid cell in scan order decides the result: upper rows first,
                        // then left columns.
                        for (byte row = rowFrom; row < rowTo; ++row) {
                            for (byte col = colFrom; col < colTo; ++col) {
                                byte wallKind = (byte)(Level.blocks[row][col] >> 4 & 0xF);
                                if (!Level.blockFlags[wallKind]) {
                                    continue;
                                }
                                // A kind 8 cell applies an impulse and turns snapping off for the
                                // rest of this call, so the entity is not pushed out of that cell.
                                if (wallKind == 8) {
                                    applyImpulse(index, dir);
                                    check = false;
                                }
                                if (check) {
                                    posY[index] = row * 16 + boxH;
                                }
                                if (velY[index] > 1 && (entityType == 4 || entityType == 5)
                                        && (wallKind == 4 || wallKind == 5)) {
                                    spawnFromTile(wallKind, row, col, velX[index], velY[index]);
                                }
                                // Hitting a ceiling makes an entity resting on an elevator further
                                // down the carrier chain fall off.
                                unblockChain(index);
                                hit = true;
                                break;
                            }
                            if (hit) break;
                        }
                    } else {
					// Moving downward — check tiles beneath entity's feet
                        byte rowFrom = Level.rowAt(y);
                        byte rowTo   = (byte)(Level.rowAt(y + dy) + 1);
                        byte colFrom = Level.colAt(posXLocal);
                        byte colTo   = (byte)(Level.colAt(posXLocal + boxW - 1) + 1);
                        for (byte row = rowFrom; row < rowTo; ++row) {
                            for (byte col = colFrom; col < colTo; ++col) {
                                byte wallKind  = (byte)(Level.blocks[row][col] >> 4 & 0xF);
                                // The rightmost column in this row is checked as well, so kind 8
                                // under the right edge hurts even when the solid cell found first
                                // is another one.
                                byte wallKind2 = (byte)(Level.blocks[row][colTo - 1] >> 4 & 0xF);
                                if (!Level.blockFlags[wallKind]) {
                                    continue;
                                }
                                if (wallKind == 8 || wallKind2 == 8) {
                                    applyImpulse(index, dir);
                                    check = false;
                                }
                                if (check) {
                                    posY[index] = row * 16 - 16;
                                    // A falling block bounces at half speed reversed: velY 6
                                    // becomes -3, and velY 3 becomes -2. Slower blocks and all
                                    // other entities land.
                                    if (velY[index] > 1 && (entityType == 4 || entityType == 5)) {
                                        velY[index] = -velY[index] >> 1;
                                    } else {
                                        airborne[index] = false;
                                        velY[index] = 0;
                                    }
                                    // Landing sets state 1, except for pushing (4) and stunned
                                    // (6).
                                    if (states[index] != 4 && states[index] != 6) {
                                        states[index] = 1;
                                    }
						// Form 1 is slowed by friction on landing
                                    if (index == 0 && linkIndex[0] == -1
                                            && character == 1 && states[index] != 5) {
                                        if (velX[index] > 0) {
                                            velX[index] -= friction[wallKind];
                                        } else if (velX[index] < 0) {
                                            velX[index] += friction[wallKind];
                                        }
                                    }
                                }
                                // Landing on a tile drops the carrier link. A player in state 4 or
                                // 5 keeps it, because there it points at his block.
                                boolean keepLink = true;
						// Players pushing or carrying a block keep their link
                                if (index == 0 || index == 1) {
                                    if (states[index] == 4 || states[index] == 5) {
                                        keepLink = false;
                                    }
                                }
                                if (keepLink) linkIndex[index] = -1;
                                if (states[index] == 3 && states[index] != 6) {
                                    states[index] = 1;
                                }
                                hit = true;
                                break;
                            }
                            if (hit) break;
                        }
                    }
                    break;
                }
			// Horizontal collision: scan tile columns overlapping the entity's side-edges.
                case 1:
                    // dx 0 checks no column and never reports a wall.
                    if (dx > 0) {
				// Moving right — check along right edge
                        byte colStart = Level.colAt(x + boxW - 1);
                        byte colEnd   = (byte)(Level.colAt(x + boxW - 1 + dx) + 1);
                        byte rowFrom  = Level.rowAt(y - boxH + 1);
                        byte rowTo    = (byte)(Level.rowAt(y) + 1);
                        for (byte col = colStart; col < colEnd; ++col) {
                            for (byte row = rowFrom; row < rowTo; ++row) {
                                byte wallKind = (byte)(Level.blocks[row][col] >> 4 & 0xF);
                                if (!Level.blockFlags[wallKind]) continue;
                                if (wallKind == 8) {
                                    applyImpulse(index, dir);
                                    check = false;
                                }
                                if (check) {
                                    // The entity is snapped so its right edge ends just left of
                                    // the solid column.
                                    posX[index] = col * 16 - boxW;
                                    if (entityType == 4 || entityType == 5) {
                                        if (wallKind == 4 || wallKind == 5) {
                                            spawnFromTile(wallKind, row, col, velX[index], velY[index]);
                                        }
                                        // A block rebounds off a wall at half speed (velX 5
                                        // becomes -3, -4 becomes 2), and a block tile it hits is
                                        // released with the block's velocity.
                                        velX[index] = -velX[index] >> 1;
                                    } else {
                                        velX[index] = 0;
                                    }
                                }
                                hit = true;
                                break;
                            }
                            if (hit) break;
                        }
                    }
                    if (dx < 0) {
				// Moving left — check along left edge
                        byte colStart = Level.colAt(x + dx);
                        byte colEnd   = (byte)(Level.colAt(x) + 1);
                        byte rowFrom  = Level.rowAt(y - boxH + 1);
                        byte rowTo    = (byte)(Level.rowAt(y) + 1);
                        for (byte col = colStart; col < colEnd; ++col) {
                            for (byte row = rowFrom; row < rowTo; ++row) {
                                byte wallKind = (byte)(Level.blocks[row][col] >> 4 & 0xF);
                                if (!Level.blockFlags[wallKind]) continue;
                                if (wallKind == 8) {
                                    applyImpulse(index, dir);
                                    check = false;
                                }
                                if (check) {
                                    posX[index] = col * 16 + 16;
                                    if (entityType == 4 || entityType == 5) {
                                        if (wallKind == 4 || wallKind == 5) {
                                            spawnFromTile(wallKind, row, col, velX[index], velY[index]);
                                        }
                                        velX[index] = -velX[index] >> 1;
                                    } else {
                                        velX[index] = 0;
                                    }
                                }
                                hit = true;
                                break;
                            }
                            if (hit) break;
                        }
                    }
                    break;
            }
        }
        return hit;
    }

	/**
	 * Checks the entity's movement against every other active entity of
	 * type below 15, in the same way resolveTileCollision() checks tiles.
	 * Entities landing on another entity get linked to it as their carrier.
	 * The two players can only stand on each other in some forms; otherwise
	 * one bounces off the other.  Thrown blocks knock back players they hit.
	 * A player whose energy bar is empty never reports a collision.
	 */
	private final boolean checkEntityCollision(int index, int x, int y, int dx, int dy, int entityType, byte dir, boolean check) {
		int boxH = (index == 0) ? characterHeights[character] : heights[entityType];
		int boxW = (index == 0) ? characterWidths[character] : widths[entityType];
		int hit = 0;
		int other = 0;
		// Effects (type 15 and up) neither collide nor block.
		if (entityType < 15) {
			switch (dir) {
				// Direction 0: vertical
				case 0:
					// The scan stops at the first hit.
					for (; hit == 0 && other < 100; other++) {
						if (active[other] && type[other] < 15) {
							int otherBoxH = (other == 0) ? characterHeights[character] : heights[type[other]];
							int otherBoxW = (other == 0) ? characterWidths[character] : widths[type[other]];
							int otherX = posX[other];
							int otherY = posY[other];
							int playerPair = 0;
							int canStand = 0;
							int xShift = 0;
							int widthTrim = 1;
							// The players only stand on each other in some forms
							if (index == 0 && other == 1 || index == 1 && other == 0) {
								playerPair = 1;
								if (index == 0 && character == 1) {
									canStand = 1;
								}
								if (index == 1 && other == 0 && character == 2) {
									canStand = 1;
									if (facingLeft[0]) {
										xShift = 10;
									} else {
										xShift = 9;
									}
									widthTrim = 19;
								}
							}
							if (other != index && x + boxW - 1 >= otherX + xShift
									&& x <= otherX + xShift + (otherBoxW - widthTrim)) {
								// The players never stop each other from below; that case is
								// handled by the branches after this one.
								if (playerPair == 0 && dy < 0) {
									// Moving up into the entity above
									if (y - boxH + 1 > otherY && y - boxH + 1 + dy <= otherY) {
										if (check) {
											posY[index] = otherY + boxH;
											unblockChain(index);
										}
										hit = 1;
										break;
									}
								} else if (posY[index] < posY[other] && velY[other] < 0 && y >= otherY - otherBoxH + 1
										&& y - boxH + 1 <= otherY) {
									// The entity below is rising into this one
									if (playerPair == 0 || canStand != 0) {
										// A player allowed to stand on the other one is not
										// snapped while not falling (velY < 1). In this branch no
										// hit is reported either, so the scan goes on to the next
										// entity.
										if (canStand != 0 && velY[index] < 1) {
											check = false;
										}
										if (check && states[index] != 3) {
											posY[index] = otherY - otherBoxH;
											if (airborne[index]) {
												airborne[index] = !airborne[index];
											}
											if (states[index] != 5 && states[index] != 4) {
												linkIndex[index] = (byte) other;
											}
											hit = 1;
											break;
										}
									}
								} else if (y < otherY - otherBoxH + 1 && y + dy >= otherY - otherBoxH + 1
										&& (playerPair == 0 || canStand != 0)) {
									// Landing on top of the entity
									if (canStand != 0 && velY[index] < 1) {
										// Here check is cleared but the contact still counts as a
										// hit, so the player is stopped without being placed on
										// top or linked.
										check = false;
									}
									// Landing is refused for a block falling on player 1, and for
									// anything falling on player 0 in forms 0, 1, 4 or 5. Player 0
									// can carry entities only in forms 2 and 3.
									if (check && states[index] != 3 && (other != 1 || entityType != 4 && entityType != 5)
											&& (other != 0 || character != 0 && character != 1 && character != 4 && character != 5)) {
										posY[index] = otherY - otherBoxH;
										if (airborne[index]) {
											airborne[index] = !airborne[index];
										}
										byte carrierIdx = linkIndex[index];
										int relink = 1;
										// A pushing or carrying player keeps his link to the
										// block.
										if (carrierIdx != -1 && (index == 0 || index == 1)
												&& (states[index] == 5 || states[index] == 4)) {
											relink = 0;
										}
										if (relink != 0) {
											linkIndex[index] = (byte) other;
										}
									} else if (check && states[index] != 3) {
										// Falling onto a player who can't carry it: bounce off and hit the player
										velY[index] = -4;
										velX[index] = -3;
										knockback(0, velY[index] << 1, other);
										if (other == 0) {
											player0Scared = true;
										}
										if (other == 1) {
											player1Dazed = true;
										}
									}
									hit = 1;
									break;
								}
							}
						}
					}
					break;
				// Direction 1: horizontal
				case 1:
					for (; hit == 0 && other < 100; other++) {
						// The two players never block each other sideways.
						if (active[other] && type[other] < 15 && (index != 0 || other != 1) && (index != 1 || other != 0)) {
							int otherBoxH = (other == 0) ? characterHeights[character] : heights[type[other]];
							int otherBoxW = (other == 0) ? characterWidths[character] : widths[type[other]];
							int otherX = posX[other];
							int otherY = posY[other];
							if (other != index && y >= otherY - otherBoxH + 1 && y - boxH + 1 <= otherY) {
								if (dx > 0) {
									// Moving right into the entity
									if (x + boxW - 1 < otherX && x + boxW - 1 + dx >= otherX) {
										if (check) {
											posX[index] = otherX - boxW;
											if (entityType != 4 && entityType != 5) {
												velX[index] = 0;
											} else {
												// A fast block knocks back a player it hits
												if ((other == 0 || other == 1) && Math.abs(velX[index]) > 1) {
													knockback(velX[index] << 1, 0, other);
													if (other == 0) {
														player0Dazed = true;
													}
													if (other == 1) {
														player1Scared = true;
													}
												}
												velX[index] = -velX[index] >> 1;
											}
										}
										hit = 1;
										break;
									}
								} else if (dx < 0 && x > otherX + otherBoxW - 1 && x + dx <= otherX + otherBoxW - 1) {
									// Moving left into the entity
									if (check) {
										posX[index] = otherX + otherBoxW;
										if (entityType != 4 && entityType != 5) {
											velX[index] = 0;
										} else {
											if ((other == 0 || other == 1) && Math.abs(velX[index]) > 1) {
												knockback(velX[index] << 1, 0, other);
												if (other == 0) {
													player0Dazed = true;
												}
												if (other == 1) {
													player1Scared = true;
												}
											}
											velX[index] = -velX[index] >> 1;
										}
									}
									hit = 1;
									break;
								}
							}
						}
					}
					break;
				default:
					break;
			}
		}
		// The empty-bar test runs only after the scan, so any snaps, links and knockbacks made
		// above still happen for that player. Only the returned result is forced to false.
		int blocked = 0;
		if (index == 0 && GameScreen.player0Energy <= 0) {
			blocked = 1;
		}
		if (index == 1 && GameScreen.player1Energy <= 0) {
			blocked = 1;
		}
		return hit != 0 && blocked == 0;
	}

	/**
	 * Walks down the chain of carriers starting at entity 'index'.  If the
	 * chain ends on an elevator (type 12), the entity resting on it is
	 * unlinked and starts falling (state 3).
	 */
	private void unblockChain(int index) {
		// Recursion goes down the carrier chain while each link is grounded, so carrier links must
		// not form a loop.
		if (linkIndex[index] != -1 && !airborne[index]) {
			// Only the entity directly on the elevator is unlinked; it falls in state 3.
			if (type[linkIndex[index]] == 12) {
				linkIndex[index] = -1;
				airborne[index] = true;
				states[index] = 3;
			} else {
				unblockChain(linkIndex[index]);
			}
		}
	}

	// -----------------------------------------------------------------------
	// Hit impulse handling
	// -----------------------------------------------------------------------

	/**
	 * Computes the recoil velocity after an entity touches a tile of kind 8
	 * and calls knockback() to apply it, setting the player's hit flag.
	 */
	private void applyImpulse(int index, byte dir) {
		int sideA = -5;
		int sideB = 6;
		int newVelX = velX[index];
		int newVelY = -velY[index];
		// Standing still on the ground: pop upward and kick away from the facing side
		if (!airborne[index] && velY[index] == 0 && velX[index] == 0) {
			if (states[index] != 6) {
				posY[index] -= 16;
				// knockback() below leaves zero components untouched. The reflected newVelY is 0
				// here because velY was 0, so this -40 is what the entity keeps.
				velY[index] = -40;
			}
			if (facingLeft[index]) {
				// A grounded, motionless entity is kicked away from the side it faces: +6 when
				// facing left, -6 when facing right.
				newVelX = 6;
			} else {
				newVelX = -6;
			}
		} else if (airborne[index] && dir != 1) {
			// In the air without horizontal speed: kick in a random direction
			if (velX[index] == 0) {
				System.out.println("3333333333333333333333333333");
				// nextInt() >>> 1 is never negative, so the remainder is 0 or 1 and picks +6 or -6
				// with about even odds.
				if (((PMIDlet.random.nextInt() >>> 1) % 50) % 2 == 0) {
					newVelX = 6;
				} else {
					newVelX = -6;
				}
			}
		} else {
			// In this branch the contact is horizontal, or the entity is grounded and moving. It
			// always pops up at -5 and reverses any horizontal speed.
			newVelY = -5;
			// Reverse any existing horizontal momentum
			if (velX[index] != 0) {
				newVelX = -velX[index];
			}
		}
		if (index == 0) {
			player0Dazed = true;
		}
		if (index == 1) {
			player1Scared = true;
		}
		knockback(newVelX, newVelY, index);
	}

	// -----------------------------------------------------------------------
	// Main per-tick update
	// -----------------------------------------------------------------------

	/**
	 * Runs one update tick for every active entity, from the last slot to
	 * the first, then clears the key-pressed flag.
	 */
	public final void paintEntities(Graphics graphics) {
		// Slots are updated from 99 down to 0, so the players in slots 0 and 1 run last. A rider
		// copies the velocity its carrier set this tick only when the carrier sits in a higher
		// slot; a lower-slot carrier passes on last tick's value. Nothing is drawn here, and
		// graphics is not used.
		int i = 99;
		while( i > -1) {
			if (active[i]) {
				updateState(i);
				decelerate(i);
			}
			--i;
		}
		// keyPressed is cleared only after all updates, so both players see the same value this
		// tick.
		GameScreen.keyPressed = false;
	}

	/**
	 * Per-entity update.  Players run their action handling or count down
	 * the stunned state; all other entities run updateByType().
	 */
	public final void updateState(int index) {
        byte carrierIdx = linkIndex[index];
        // Grounded entities start every tick with velY 0. Only a jump in this tick or a carrier
        // can give them vertical speed before moving.
        if (!airborne[index]) {
            velY[index] = 0;
        }
		// If the carrier is falling, this entity falls too
        if (carrierIdx != -1 && airborne[carrierIdx] && velY[carrierIdx] > 0) {
            airborne[index] = true;
        }
        if (index == 0 || index == 1) {
            if (states[index] != 6) {
                updateAction(index);
            } else if (timers[index] < 17) {
			// Stunned state — count up recovery timer
                ++timers[index];
            } else {
			// Stun has expired — recover to normal state
                states[index] = 0;
                if (index == 0) {
                    player0Dazed = false;
                    player0Scared = false;
                }
                if (index == 1) {
                    player1Scared = false;
                    player1Dazed = false;
                }
            }
        } else {
            updateByType(index);
        }
    }

	// -----------------------------------------------------------------------
	// Player state & action handlers
	// -----------------------------------------------------------------------

	/**
	 * Applies the player's current action (sub-state) and then calls
	 * updateAnimation().  Player 0 in any form other than 0 is handled by
	 * handlePlayerInput() instead.
	 * Actions: 0 = none, 1 = jump, 3 = move right, 4 = move left.
	 */
	public final void updateAction(int index) {
		byte subStateValue = subState[index];
		if (index == 0 && character != 0) {
			handlePlayerInput(subStateValue);
		} else {
			switch (subStateValue) {
				case 0:
				// No action — back to idle
				if (airborne[index]) break;
				byte carrierIdx = linkIndex[index];
				// Standing on a block resets the frame but keeps the state.
				if (carrierIdx != -1 && (type[carrierIdx] == 4 || type[carrierIdx] == 5)) {
					frame[index] = 0;
					break;
				}
					if (states[index] != 4 && states[index] != 6) {
						states[index] = 0;
						frame[index] = 0;
					}
					break;
				case 1:
				// Jump
					if (!airborne[index]) {
						airborne[index] = true;
						// jumpSpeeds is indexed by slot here and gives 8 for both players. A jump
						// only starts from the ground.
						velY[index] = -jumpSpeeds[index];
					}
					break;
				case 3:
				// Move right
					if (states[index] == 5) {
						// In state 5 the player moves at the speed of the block he is linked to.
						velX[index] = velX[linkIndex[index]];
					} else {
						velX[index] = speeds[index];
						if (states[index] != 4 && states[index] != 6) {
							states[index] = 1;
						}
					}
					// Facing does not change while airborne or in state 4/5.
					if (airborne[index] || states[index] == 4 || states[index] == 5) break;
					facingLeft[index] = false;
					break;
				case 4:
				// Move left
					if (states[index] == 5) {
						velX[index] = velX[linkIndex[index]];
					} else {
						velX[index] = -speeds[index];
						if (states[index] != 4 && states[index] != 6) {
							states[index] = 1;
						}
					}
					if (airborne[index] || states[index] == 4 || states[index] == 5) break;
					facingLeft[index] = true;
					break;
				default:
					break;
			}
			updateAnimation(index);
		}
	}

	/**
	 * Steps the walk or push animation of a player.
	 *   - in the air: fixed frame 2
	 *   - walking under input: steps through frameSequences[0]
	 *   - pushing/carrying: steps through frameSequences[1], backwards when
	 *     moving against the facing direction
	 */
	void updateAnimation(int index) {
		if (airborne[index]) {
			frame[index] = 2;
		} else if (states[index] == 1 && GameScreen.keyPressed && currentPlayer == index) {
		// Walking — animate with frameSequences[0]
			// The walk cycle wraps after its 10 steps.
			if (frame[index] + 1 < frameSequences[0].length) {
				++frame[index];
			} else {
				frame[index] = 0;
			}
		} else if (states[index] == 4 || states[index] == 5) {
		// Pushing or carrying — animate with frameSequences[1]
			if ((!facingLeft[index] && velX[index] > 0) || (facingLeft[index] && velX[index] < 0)) {
				if (++frame[index] >= frameSequences[1].length) {
					frame[index] = 0;
				}
			} else if (--frame[index] <= 0) {
				frame[index] = (byte)(frameSequences[1].length - 1);
			}
		} else if (states[index] == 1 && !GameScreen.keyPressed && currentPlayer == index) {
		// Just stopped — reset to state 0
			states[index] = 0;
		}
	}

	/**
	 * Operates the switch tile (kind 6) in front of the given player: every
	 * map item linked to the same switch toggles, is released as an entity,
	 * or goes back into the map.  Does nothing while a linked door is blocked.
	 */
	public final void activateSwitch(int index) {
		try {
			Level.colAt(posX[index]);
			byte row = Level.rowAt(posY[index]);
			// The switch is looked for in the row above the feet, 9 px in from posX, or 3 px in
			// when facing left.
			byte col = Level.colAt(posX[index] + 9);
			if (facingLeft[index]) {
				col = Level.colAt(posX[index] + 3);
			} else {
				System.out.println("contra a la derecha, x=" + (posX[index] + 14) + ", col=" + col);
			}
			byte kind = (byte)(Level.blocks[row - 1][col] >> 4 & 0xF);
			if (kind == 6) {
				int switchId = Level.itemTypeAt(row - 1, col);
				// While any door on this switch is blocked, the switch does nothing.
				if (!hasBlockerOnTile(switchId)) {
					for (int i = 0; i < 100; i++) {
						byte itemRow = (byte)(Level.itempos[i] / Level.mapWidth);
						byte itemCol = (byte)(Level.itempos[i] % Level.mapWidth);
						if (Level.items[i] == switchId && ((byte)(Level.undoBlocks[itemRow][itemCol] >> 4 & 0xF) != 7
								&& (byte)(Level.undoBlocks[itemRow][itemCol] >> 4 & 0xF) != 8
								|| (byte)(Level.blocks[itemRow][itemCol] >> 4 & 0xF) == 7
								|| (byte)(Level.blocks[itemRow][itemCol] >> 4 & 0xF) == 8)) {
							int cell = Level.itempos[i];
							byte itemKind = Level.blockKindAt(itemRow, itemCol);
							// Items of the switch's own kind only flip their toggled flag.
							if (itemKind == kind) {
								Level.itemUse[i] = !Level.itemUse[i];
								SoundManager.playMusic((byte)2);
							}
							if (itemKind != kind) {
								int slot = Level.itemslot[i];
								if (slot == -1) {
									// Release the map item as an entity
									if (itemKind != 10 && (Level.undoBlocks[itemRow][itemCol] >> 4 & 0xF) != 10
											|| !isDoorBlocked(itemRow, itemCol)) {
										// The cell is restored from the undo layer, which is then
										// emptied. With nothing stored there it is set to 15,
										// unless it holds kind 7 or 8.
										if (Level.undoBlocks[itemRow][itemCol] != 0) {
											Level.blocks[itemRow][itemCol] = Level.undoBlocks[itemRow][itemCol];
											Level.undoBlocks[itemRow][itemCol] = 0;
										} else if (Level.blockKindAt(itemRow, itemCol) != 7 && Level.blockKindAt(itemRow, itemCol) != 8) {
											Level.blocks[itemRow][itemCol] = 15;
										}
										int created = spawn(itemKind, itemCol * 16, itemRow * 16, 0);
										// The item remembers its entity slot, or -1 if no slot was
										// free.
										Level.itemslot[i] = (byte) created;
										byte aboveRow = (byte)(itemRow - 1);
										if (aboveRow > -1) {
											byte aboveKind = (byte)(Level.blocks[aboveRow][itemCol] >> 4 & 0xF);
											if (aboveKind == 4 || aboveKind == 5) {
												if (Level.undoBlocks[aboveRow][itemCol] != 0) {
													Level.blocks[aboveRow][itemCol] = Level.undoBlocks[aboveRow][itemCol];
													Level.undoBlocks[aboveRow][itemCol] = 0;
												} else {
													Level.blocks[aboveRow][itemCol] = 15;
												}
												int rider = spawn(aboveKind, itemCol * 16, aboveRow * 16, 0);
												linkIndex[rider] = (byte) created;
											}
										}
									}
								} else if (!locked[slot] && type[slot] != 4 && type[slot] != 5) {
									// Put the entity back into the map
									active[slot] = false;
									Level.placeItem(slot, posX[slot], posY[slot], type[slot]);
								} else if (type[slot] == 12) {
									// Reverse a travelling elevator
									if (subState[slot] == 1) {
										subState[slot] = 2;
									} else if (subState[slot] == 2) {
										subState[slot] = 1;
									}
								}
							}
						} else if (Level.items[i] == switchId && (byte)(Level.undoBlocks[itemRow][itemCol] >> 4 & 0xF) == 7) {
							try {
								// Taken through the same >> 4 & 0xF read, the upper nibble here is
								// 8, and 7 for 118, so the stored kind swaps between 7 and 8.
								Level.undoBlocks[itemRow][itemCol] = -121;
							} catch (RuntimeException e1) {
								e1.printStackTrace();
							}
						} else if (Level.items[i] == switchId && (byte)(Level.undoBlocks[itemRow][itemCol] >> 4 & 0xF) == 8) {
							try {
								Level.undoBlocks[itemRow][itemCol] = 118;
							} catch (RuntimeException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			}
			// The held key is cleared even when no switch was found.
			midlet.gameLogic.resetScroll(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Makes the current player pick up the movable block in front of the
	 * given player, or drop the one being carried.  Returns true if a block
	 * was picked up or dropped.
	 */
	public final boolean grabOrDropBlock(int index) {
		byte col = Level.colAt(posX[index]);
		byte row = Level.rowAt(posY[index]);
		boolean changed = false;
		// The cell in front is probed 15 px right of posX, or 2 px left of it when facing left.
		byte frontCol = Level.colAt(posX[index] + 14 + 1);
		if (facingLeft[index]) {
			frontCol = Level.colAt(posX[index] - 2);
		}
		byte aboveKind = (byte)(Level.blocks[row - 1][col] >> 4 & 0xF);
		byte frontKind = (byte)(Level.blocks[row][frontCol] >> 4 & 0xF);
		// State is read and written on currentPlayer while positions come from index, so callers
		// pass the controlled player.
		if (frontKind != 4 && frontKind != 5 || states[currentPlayer] == 4) {
			if (states[currentPlayer] != 4) {
				// Pick up a loose block entity in front of the player
				for (int i = 0; i < 100; i++) {
					if (active[i] && (type[i] == 4 || type[i] == 5) && overlapsFeet(index, i)) {
						byte blockType = type[i];
						int blockX = posX[i];
						int blockY = posY[i];
						// The loose block is freed and spawned again, possibly in a lower slot,
						// with fresh state, zero speed and no link.
						active[i] = false;
						int created = spawn(blockType, blockX, blockY, 0);
						states[currentPlayer] = 4;
						linkIndex[currentPlayer] = (byte) created;
						frame[currentPlayer] = 6;
						changed = true;
						midlet.gameLogic.resetScroll(0);
						return changed;
					}
				}
				midlet.gameLogic.resetScroll(0);
				return changed;
			}
			// Drop the carried block
			try {
				changed = true;
				states[currentPlayer] = 0;
				velX[currentPlayer] = 0;
				byte carried = linkIndex[currentPlayer];
				byte carriedType = type[carried];
				// The block only settles when a solid cell is under it: aligned, it returns to the
				// map; unaligned, it is re-spawned loose. Over a gap, the link is simply cleared.
				if (Level.blockFlags[Level.blockAtPixel(posX[carried], posY[carried] + 1)]) {
					if (posX[linkIndex[currentPlayer]] % 16 == 0) {
						active[carried] = false;
						Level.placeItem(carried, posX[carried], posY[carried], carriedType);
					} else {
						spawn(type[carried], posX[carried], posY[carried], 0);
						active[carried] = false;
					}
				}
				linkIndex[currentPlayer] = -1;
			} catch (RuntimeException e1) {
				e1.printStackTrace();
			}
		} else {
			// Take the block tile in front of the player out of the map
			changed = true;
			if (Level.undoBlocks[row][frontCol] != 0) {
				Level.blocks[row][frontCol] = Level.undoBlocks[row][frontCol];
				Level.undoBlocks[row][frontCol] = 0;
			} else {
				Level.blocks[row][frontCol] = 15;
			}
			int created = spawn(frontKind, frontCol * 16, row * 16, 0);
			states[currentPlayer] = 4;
			linkIndex[currentPlayer] = (byte) created;
			frame[currentPlayer] = 6;
		}
		midlet.gameLogic.resetScroll(0);
		return changed;
	}

	/**
	 * Turns the map block at (row, col) into a loose block entity moving with
	 * the given velocity, and clears the tile.
	 */
	private void spawnFromTile(byte kind, byte row, byte col, int vx, int vy) {
		int created = spawn(kind, col * 16, row * 16, 0);
		velX[created] = vx;
		// vy below 1 makes the block airborne with that speed. vy 1 or more leaves it grounded at
		// velY 0, so callers pass 1 to release a resting block.
		if (vy < 1) {
			velY[created] = vy;
			airborne[created] = true;
		}
		states[created] = 7;
		if (Level.undoBlocks[row][col] != 0) {
			Level.blocks[row][col] = Level.undoBlocks[row][col];
			Level.undoBlocks[row][col] = 0;
		} else {
			Level.blocks[row][col] = 15;
		}
	}

	// -----------------------------------------------------------------------
	// Entity type action handling
	// -----------------------------------------------------------------------

	/**
	 * Type-specific per-tick logic for all entities other than the players:
	 * pushed blocks, switchable tiles, dispensers, elevators, moving
	 * platforms and effects.
	 */
	public final void updateByType(int index) {
		byte kind = type[index];
		byte carrierIdx;
		switch (kind) {
			case 4:
			case 5:
				carrierIdx = (byte)findOwnerPlayer(index);
				if (states[index] != 3) {
					// Pushing drives the block at speeds[type], which is 2 for both block types.
					if (subState[index] == 3) {
						velX[index] = speeds[type[index]];
					} else if (subState[index] == 4) {
						velX[index] = -speeds[type[index]];
					}
					// Keep the pushing player next to the block
					if (carrierIdx != -1) {
						if (posX[carrierIdx] < posX[index]) {
							// The owner is kept 1 px beyond the block and then moved with it. For
							// a block at 100 moving +2, a player on the left goes to 100 - 14 - 1
							// + 2 = 87, and one on the right to 100 + 16 + 1 + 2 = 119.
							posX[carrierIdx] = posX[index] - widths[carrierIdx] - 1;
						} else {
							posX[carrierIdx] = posX[index] + widths[kind] + 1;
						}
						posX[carrierIdx] += velX[index];
						break;
					}
					if (states[index] != 5) {
						states[index] = 7;
						break;
					}
				}
				break;
			case 7:
				// Switchable tiles live for one tick and then return to the map as their
				// counterpart: 7 and 8 swap, and so do 9 and 10.
				active[index] = false;
				Level.placeItem(index, posX[index], posY[index], (byte)8);
				break;
			case 8:
				active[index] = false;
				Level.placeItem(index, posX[index], posY[index], (byte)7);
				break;
			case 9:
				active[index] = false;
				Level.placeItem(index, posX[index], posY[index], (byte)10);
				break;
			case 10:
				active[index] = false;
				Level.placeItem(index, posX[index], posY[index], (byte)9);
				break;
			case 11:
				int limit = 50;
				// The counter is incremented before the test, so a block drops every 51st tick at
				// the dispenser's own cell.
				if (++timers[index] > 50) {
					spawnFromTile((byte)4, Level.rowAt(posY[index]), Level.colAt(posX[index]), 0, 1);
					timers[index] = 0;
				}
				break;
			case 12:
				// aboveRow and belowRow hold blockAtPixel() values 1 px beyond the top and bottom,
				// while leftRow and rightRow are the row numbers above and below.
				byte aboveRow = Level.blockAtPixel(posX[index], posY[index] - 16 - jumpSpeeds[kind]);
				byte belowRow = Level.blockAtPixel(posX[index], posY[index] + jumpSpeeds[kind]);
				byte leftRow = (byte)(Level.rowAt(posY[index]) - 1);
				byte rightRow = (byte)(posY[index] / 16 + 1);
				// On its first tick an elevator picks a direction: up when kind 2/3 is below or it
				// is on the last row, down otherwise. It stays locked while travelling.
				if (subState[index] == 0) {
					locked[index] = true;
					if (belowRow == 2 || belowRow == 3 || rightRow == Level.mapHeight) {
						subState[index] = 1;
					} else {
						subState[index] = 2;
					}
				}
				if (subState[index] == 1) {
					// Going up, it stops at kind 3 or the top row. It then returns to the map and
					// drops any rider with velY 0.
					if (aboveRow != 3 && leftRow > -1) {
						velY[index] = -jumpSpeeds[kind];
					} else {
						active[index] = false;
						subState[index] = 0;
						if (linkIndex[0] == index) {
							linkIndex[0] = -1;
							velY[0] = 0;
						}
						if (linkIndex[1] == index) {
							linkIndex[1] = -1;
							velY[1] = 0;
						}
						locked[index] = false;
						Level.placeItem(index, posX[index], posY[index], kind);
					}
				} else if (subState[index] == 2) {
					if (belowRow != 2 && belowRow != 3 && rightRow < Level.mapHeight) {
						velY[index] = jumpSpeeds[kind];
					} else {
						active[index] = false;
						subState[index] = 0;
						if (linkIndex[0] == index) {
							linkIndex[0] = -1;
							velY[0] = 0;
						}
						if (linkIndex[1] == index) {
							linkIndex[1] = -1;
							velY[1] = 0;
						}
						locked[index] = false;
						Level.placeItem(index, posX[index], posY[index], kind);
					}
				}
				break;
			case 13:
			case 14:
				// Platforms use frame 12, and paint() alternates it with 13. Type 13 moves at -3
				// px per tick and type 14 at +3.
				frame[index] = 12;
				velX[index] = speeds[kind];
				break;
			case 15:
				if (frame[index] > 0) {
					// Each tick the frame halves toward zero, rounding down. A start of 40 runs
					// 40, 20, 10, 5, 2, 1, 0 before the slot is freed.
					frame[index] += 0 - frame[index] >> 1;
				} else {
					active[index] = false;
				}
				break;
			case 16:
				posY[index]--;
				// Smoke rises 1 px per tick and ends after its last frame.
				if (frame[index] < humoSprite.frameCount - 1) {
					frame[index]++;
				} else {
					active[index] = false;
				}
				break;
		}
	}

	/**
	 * Returns the player slot (0 or 1) that is pushing or carrying this
	 * entity, or -1 if none.
	 */
	final int findOwnerPlayer(int index) {
		int owner = -1;
		// When both players are linked to the entity, player 0 is reported.
		if (linkIndex[0] == (byte)index && (states[0] == 4 || states[0] == 5)) {
			owner = 0;
		} else if (linkIndex[1] == (byte)index && (states[1] == 4 || states[1] == 5)) {
			owner = 1;
		}
		return owner;
	}

	/**
	 * Input handling for player 0 in forms other than 0, followed by the
	 * form-specific animation step.
	 * 'action' values:
	 *   0 = none, 1 = jump, 3 = move right, 4 = move left, 5 = special move
	 */
	final void handlePlayerInput(byte action) {
        switch (action) {
            case 0:
                // With no input, a special move already started keeps stepping.
                if (states[0] == 8) {
				// Special move in progress — continue it
                    updateSpecial();
                } else {
				// Halt movement and reset animation state
                    if (!airborne[0] && linkIndex[0] == -1) {
                        velY[0] = 0;
                    }
                    states[0] = 0;
                    if (character == 4) {
                        frame[0] = 0;
                    }
                }
                break;
            case 1:
                if (airborne[0] && !jumpable[character]) {
				// Form 1 may keep pushing upward early in a jump
                    if (character == 1 && timers[0] < 9) {
                        velY[0] = -jumpForces[character];
                    }
                } else {
                    velY[0] = -jumpForces[character];
                    if (character == 1) {
                        timers[0] = 0;
                    } else if (character == 3 && !airborne[0]) {
                        // Form 3 loses its horizontal speed when jumping from the ground.
                        velX[0] = 0;
                    }
                    airborne[0] = true;
                }
                break;
            case 3:
			// Move right
                if (character != 3 || character == 3 && airborne[0]) {
                    velX[0] = runSpeeds[character];
                }
                if (airborne[0] && character != 3) {
                } else {
                    facingLeft[0] = false;
                }
                // Moving on the ground makes form 1 hop at -3.
                if (character == 1 && !airborne[0]) {
                    airborne[0] = true;
                    velY[0] = -3;
                }
                states[0] = 1;
                break;
            case 4:
			// Move left
                if (character != 3 || character == 3 && airborne[0]) {
                    velX[0] = -runSpeeds[character];
                }
                if (airborne[0] && character != 3) {
                } else {
                    facingLeft[0] = true;
                }
                if (character == 1 && !airborne[0]) {
                    airborne[0] = true;
                    velY[0] = -3;
                }
                states[0] = 1;
                break;
            case 5:
			// Special move (form 4 only)
                if (character == 4) {
                    updateSpecial();
                }
                break;
        }
        switch (character) {
            case 2:
                switch (states[0]) {
                    // Form 2 idles on frame 4 and walks on frames 0-3.
                    case 0:
                        frame[0] = 4;
                        break;
                    case 1:
                    // Walking — cycles frames 0-3
                        if (frame[0] < 3) {
                            ++frame[0];
                        } else {
                            frame[0] = 0;
                        }
                        break;
                }
                break;
            case 5:
                switch (states[0]) {
                    case 0:
                        frame[0] = 2;
                        break;
                    case 1:
                        // Form 5 alternates frames 0 and 1 on the ground and shows frame 2 in the
                        // air.
                        if (!airborne[0]) {
                            if (frame[0] < 1) ++frame[0];
                            else frame[0] = 0;
                        } else {
                            frame[0] = 2;
                        }
                        break;
                }
                break;
            case 4:
                updateAnimation(0);
                break;
        }
    }

	/**
	 * Switches player 0 to the next form allowed on the current level.
	 * Forms that would not fit at the current position are skipped; the
	 * position is shifted where needed so the new form fits.
	 */
	public void cycleCharacter() {
		int bestTop = 0;
		int bestLeft = 0;
		byte startCharacter = character;
		byte candidate = character;
		int startX = posX[0];
		// These record whether there is ground under the centre, left edge and right edge of the
		// current form. All three stay 0 in the air.
		int leftOk = !airborne[0] ? 1 : 0;
		int rightOk = !airborne[0] ? 1 : 0;
		int centerOk = !airborne[0] ? 1 : 0;
		if (!airborne[0]) {
			if (!Level.blockFlags[Level.blockAtPixel(posX[0] + (characterWidths[candidate] >> 1), posY[0] + 2)]) {
				centerOk = 0;
			}
			if (!Level.blockFlags[Level.blockAtPixel(posX[0], posY[0] + 2)]) {
				leftOk = 0;
			}
			if (!Level.blockFlags[Level.blockAtPixel(posX[0] + characterWidths[candidate], posY[0] + 2)]) {
				rightOk = 0;
			}
		}
		while (bestLeft == 0 || bestTop == 0) {
			candidate++;
			// Disallowed forms are skipped. Form 0 is allowed on every level, so wrapping to 0
			// always gives a valid form.
			for (; candidate <= 5 && !allowedMoves[GameScreen.currentLevel][candidate]; candidate++) {
			}
			if (candidate > 5) {
				candidate = 0;
			}
			int dw = characterWidths[candidate] - characterWidths[character];
			int dh = characterHeights[candidate] - characterHeights[character];
			// A wider form first tries to grow to the right, then to the left by shifting posX
			// back by the difference.
			if (dw > 0) {
				if (!resolveTileCollision(0, posX[0], posY[0], dw, 0, 0, (byte) 1, false)
						&& !checkEntityCollision(0, posX[0], posY[0], dw, 0, 0, (byte) 1, false)) {
					bestTop = 1;
				} else if (!resolveTileCollision(0, posX[0], posY[0], -dw, 0, 0, (byte) 1, false)
						&& !checkEntityCollision(0, posX[0], posY[0], -dw, 0, 0, (byte) 1, false)) {
					bestTop = 1;
					posX[0] -= dw;
				}
			} else {
				bestTop = 1;
				if (!Level
						.blockFlags[Level.blockAtPixel(posX[0] + (characterWidths[candidate] >> 1), posY[0] + 2)]
						&& !Level.blockFlags[Level.blockAtPixel(posX[0], posY[0] + 2)]
						&& !Level.blockFlags[Level
								.blockAtPixel(posX[0] + characterWidths[candidate], posY[0] + 2)]) {
					// A narrower form is recentred, or kept against a supported right edge. From
					// width 29 to 14 the shift is 14 - 7 = +7.
					if (centerOk != 0) {
						posX[0] = posX[0] + (characterWidths[startCharacter] >> 1)
								- (characterWidths[candidate] >> 1);
					} else if (leftOk == 0 && rightOk != 0) {
						posX[0] = posX[0] + characterWidths[startCharacter] - characterWidths[candidate];
					}
				} else if (centerOk != 0) {
					posX[0] = posX[0] + (characterWidths[startCharacter] >> 1)
							- (characterWidths[candidate] >> 1);
				}
			}
			if (dh > 0) {
				// The new form is set only for the probe, so the box uses its height, and is
				// restored right after.
				character = candidate;
				int probe = 1;
				if (!resolveTileCollision(0, posX[0], posY[0], 0, -probe, 0, (byte) 0, false)
						&& !checkEntityCollision(0, posX[0], posY[0], 0, -probe, 0, (byte) 0, false)) {
					bestLeft = 1;
				}
				character = startCharacter;
			} else {
				bestLeft = 1;
			}
			if (bestLeft == 0 || bestTop == 0) {
				// A form that does not fit gives up any shift before the next one is tried.
				posX[0] = startX;
			}
		}
		// The smoke burst is placed at the position before the switch.
		spawn((byte) 17, posX[currentPlayer], posY[currentPlayer], 0);
		character = candidate;
		SoundManager.playMusic((byte) 4);
	}

	// -----------------------------------------------------------------------
	// Special move
	// -----------------------------------------------------------------------

	/**
	 * Special move of form 4.  The first call starts it (state 8); further
	 * calls step its animation.  On frame 4 the block tile in front of the
	 * player and any loose blocks there are kicked away, and player 1 is
	 * knocked back if standing in front.
	 */
	private void updateSpecial() {
		if (states[0] == 8) {
			// The move has 7 steps; its effect happens on step 4.
			if (frame[0] + 1 < frameSequences[2].length) {
				frame[0]++;
				if (frame[0] == 4) {
					byte row = Level.rowAt(posY[0]);
					byte col = Level.colAt(posX[0] + 7);
					byte colBase = (byte)(col + 1);
					int dirStep = 6;
					if (facingLeft[0]) {
						colBase = (byte)(col - 1);
						dirStep = -6;
					}
					byte kind = (byte)(Level.blocks[row][colBase] >> 4 & 0xF);
					if (kind == 4 || kind == 5) {
						if (Level.undoBlocks[row][colBase] != 0) {
							Level.blocks[row][colBase] = Level.undoBlocks[row][colBase];
							Level.undoBlocks[row][colBase] = 0;
						} else {
							Level.blocks[row][colBase] = 15;
						}
						int created = spawn(kind, colBase * 16, row * 16, 0);
						// Blocks are kicked at half speed (3 or -3), while player 1 below gets the
						// full 6.
						velX[created] = dirStep >> 1;
						velY[created] = -10;
						airborne[created] = true;
						states[created] = 7;
					}
					byte row1 = Level.rowAt(posY[1]);
					byte col1 = Level.colAt(posX[1]);
					for (int index = 0; index < 100; index++) {
						if ((type[index] == 4 || type[index] == 5) && overlapsHead(0, index)) {
							velX[index] = dirStep >> 1;
							velY[index] = -10;
							airborne[index] = true;
							states[index] = 7;
						}
					}
					// Player 1 is hit only in the same row and in the player's cell or the one in
					// front.
					if (row1 == row && (col1 == colBase || col1 == col)) {
						velX[1] = dirStep;
						velY[1] = -10;
						airborne[1] = true;
						player1Scared = true;
						states[1] = 6;
						// The velocities are already set, so knockback() only adds the flash and
						// sound here. states[1] is set to 6 before the call, so knockback() does
						// not take energy from player 1 for this kick.
						knockback(0, 0, 1);
					}
				}
			} else {
				states[0] = 0;
				frame[0] = 0;
			}
		} else {
			states[0] = 8;
			frame[0] = 0;
		}
	}

	// -----------------------------------------------------------------------
	// Rendering
	// -----------------------------------------------------------------------

	/**
	 * Draws all active entities relative to the camera, then player 1 on top
	 * if he is pushing or carrying a block.
	 */
	public final void paint(Graphics graphics) {
		for (int i = 0; i < 100; ++i) {
			if (active[i]) {
				switch (type[i]) {
					case 0:
						try {
							int x = posX[i] - GameScreen.scrollX;
							int y = posY[i] - GameScreen.scrollY;
							byte fr = frame[i];
							int flipH = 1;
							byte carrierIdx = linkIndex[i];
							if (states[i] == 4 || states[i] == 5) {
								fr = frameSequences[1][frame[i]];
							} else if (states[i] == 1) {
								fr = frameSequences[0][frame[i]];
							} else if (states[i] == 6 && character != 4) {
								if (player0Scared) {
									fr = 9;
								} else if (player0Dazed) {
									fr = 10;
								}
							}
							// frameTick cycles 0-4. Player 0 advances it on every draw, player 1
							// only while stunned.
							if (frameTick > 3) {
								frameTick = 0;
							} else {
								frameTick++;
							}
							int flipV = 0;
							if (character == 0) {
								y -= 16;
								if (facingLeft[i]) {
									x += 13;
									flipH = -1;
									flipV = 32;
								}
								// Part offsets are scaled by 94/128: -24 becomes -18, and 12
								// becomes 8.
								brMortSprite.drawFrame(graphics, morteloFrameTable[fr][0][0],
										x + (((morteloFrameTable[fr][1][0] * 94) >> 7) * flipH),
										y + (((morteloFrameTable[fr][2][0] * 94) >> 7) * 1), flipH, (byte) flipV);
								piMortSprite.drawFrame(graphics, morteloFrameTable[fr][0][1],
										x + (((morteloFrameTable[fr][1][1] * 94) >> 7) * flipH),
										y + (((morteloFrameTable[fr][2][1] * 94) >> 7) * 1), flipH, (byte) flipV);
								cuMortSprite.drawFrame(graphics, morteloFrameTable[fr][0][2],
										x + (((morteloFrameTable[fr][1][2] * 94) >> 7) * flipH),
										y + (((morteloFrameTable[fr][2][2] * 94) >> 7) * 1), flipH, (byte) flipV);
								brMortSprite.drawFrame(graphics, morteloFrameTable[fr][0][3],
										x + (((morteloFrameTable[fr][1][3] * 94) >> 7) * flipH),
										y + (((morteloFrameTable[fr][2][3] * 94) >> 7) * 1), flipH, (byte) flipV);
								cabMortSprite.drawFrame(graphics, morteloFrameTable[fr][0][4],
										x + (((morteloFrameTable[fr][1][4] * 94) >> 7) * flipH),
										y + (((morteloFrameTable[fr][2][4] * 94) >> 7) * 1), flipH, (byte) flipV);
							} else if (character == 1) {
								try {
									int drawFlags = 1;
									y -= 7;
									if (facingLeft[i]) {
										flipH = -1;
									}
									int frameIdx = 0;
									if (airborne[i]) {
										// timers[0] is counted up here, during drawing, while form
										// 1 is airborne. handlePlayerInput() reads it to allow
										// extra jump lift while it is below 9, so that window
										// depends on paint() being called once per tick.
										timers[0]++;
										frameIdx = 1;
										// In form 1, frame 1 is shown while falling and frame 2
										// while rising.
										if (velY[i] < 1) {
											frameIdx = 2;
										}
									}
									ranaSprite.drawFrame(graphics, frameIdx, x, y, flipH, (byte) drawFlags);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							} else if (character == 3) {
								try {
									byte frameForTree = 0;
									int drawFlags = 2;
									if (facingLeft[i]) {
										flipH = -1;
										drawFlags = 34;
										x += characterWidths[3];
									}
									if (airborne[i]) {
										// Wings flap while rising or hovering
										if (velY[i] < 1) {
											// Wings switch frame each time frameFlip is set while
											// rising, and only airborne frames use them.
											if (MainCanvas.frameFlip) {
												if (frame[i] == 0) {
													frame[i] = 1;
												} else {
													frame[i] = 0;
												}
											}
										} else {
											frame[i] = 0;
										}
										if (frame[i] != 0 && frame[i] != 1) {
											frame[i] = 1;
										}
										frameForTree = pajFrameTable[frame[i]][0][0];
									}
									pajSprite.drawFrame(graphics, frameForTree,
											x + (((pajFrameTable[1][1][0] * 94) >> 7) * flipH),
											y + (((pajFrameTable[1][2][0] * 94) >> 7) * 1), flipH, (byte) drawFlags);
									if (airborne[i]) {
										pajSprite.drawFrame(graphics, pajFrameTable[frame[i]][0][1],
												x + (((pajFrameTable[frame[i]][1][1] * 94) >> 7) * flipH),
												y + (((pajFrameTable[frame[i]][2][1] * 94) >> 7) * 1), flipH, (byte) drawFlags);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							} else if (character == 2) {
								byte tortFrame = frame[i];
								y -= 18;
								if (facingLeft[i]) {
									x += tortSprite.frameWidths[0] - 11;
									flipH = -1;
									flipV = 32;
								}
								for (int iH = 0; iH < 4; ++iH) {
									tortSprite.drawFrame(graphics, tortFrameTable[tortFrame][0][iH],
											x + (((tortFrameTable[tortFrame][1][iH] * 94) >> 7) * flipH),
											(((tortFrameTable[tortFrame][2][iH] * 94) >> 7) * 1) + y,
											flipH, (byte) flipV);
								}
							} else if (character == 5) {
								byte lagFrame = frame[i];
								y += 0;
								if (facingLeft[i]) {
									x += lagSprite.frameWidths[0] - 7;
									flipH = -1;
									flipV = 32;
								}
								for (int iH = 0; iH < 3; ++iH) {
									lagSprite.drawFrame(graphics, lagFrameTable[lagFrame][0][iH],
											x + (((lagFrameTable[lagFrame][1][iH] * 94) >> 7) * flipH),
											(((lagFrameTable[lagFrame][2][iH] * 94) >> 7) * 1) + y,
											flipH, (byte) flipV);
								}
							} else if (character == 4) {
								if (facingLeft[i]) {
									x += 13;
									flipH = -1;
									flipV = 32;
								}
								if (states[i] == 8) {
									fr = frameSequences[2][frame[i]];
								}
								brFutbolSprite.drawFrame(graphics,
										futbolFrameTable[fr][0][0],
										x + (((futbolFrameTable[fr][1][0] * 94) >> 7) * flipH),
										y + (((futbolFrameTable[fr][2][0] * 94) >> 7) * 1), flipH, (byte) flipV);
								trFutbolSprite.drawFrame(graphics,
										futbolFrameTable[fr][0][1],
										x + (((futbolFrameTable[fr][1][1] * 94) >> 7) * flipH),
										y + (((futbolFrameTable[fr][2][1] * 94) >> 7) * 1), flipH, (byte) flipV);
								piFutbolSprite.drawFrame(graphics,
										futbolFrameTable[fr][0][2],
										x + (((futbolFrameTable[fr][1][2] * 94) >> 7) * flipH),
										y + (((futbolFrameTable[fr][2][2] * 94) >> 7) * 1), flipH, (byte) flipV);
								cabMortSprite.drawFrame(graphics,
										futbolFrameTable[fr][0][3],
										x + (((futbolFrameTable[fr][1][3] * 94) >> 7) * flipH),
										y + (((futbolFrameTable[fr][2][3] * 94) >> 7) * 1), flipH, (byte) flipV);
								brFutbolSprite.drawFrame(graphics,
										futbolFrameTable[fr][0][4],
										x + (((futbolFrameTable[fr][1][4] * 94) >> 7) * flipH),
										y + (((futbolFrameTable[fr][2][4] * 94) >> 7) * 1), flipH, (byte) flipV);
							}
							// Stun effect above the player's head
							if (states[0] == 6) {
								int iconX;
								if (character != 1 && facingLeft[0]) {
									iconX = x - (3 * (characterWidths[character] >> 1) * 94 >> 7);
								} else {
									iconX = x + (((characterWidths[character] >> 1) * 94) >> 7);
								}
								if (character == 2) {
									y += 18;
								}
								if (character == 0) {
									y += 11;
								}
								if (character == 4) {
									y -= 11;
								}
								if (character == 3) {
									y -= 7;
								}
								ballSprite.drawFrame(graphics, frameTick, iconX
										+ (((characterWidths[character] >> 1) * 94) >> 7),
										y - ((characterHeights[character] * 94) >> 7), 0, (byte) 17);
							}
						} catch (RuntimeException e1) {
							System.out.println("error pintando telrerix");
						}
						break;
					case 1:
						// A pushing or carrying player 1 is drawn after the loop instead, so he
						// appears over the block.
						if (states[i] != 4 && states[i] != 5) {
							int x = posX[i] - GameScreen.scrollX;
							int y = (posY[i] - GameScreen.scrollY) + 1;
							int fr = frame[i];
							int flipH = 1;
							if (states[i] == 1) {
								fr = frameSequences[0][frame[i]];
							} else if (states[i] == 6) {
								if (player1Dazed) {
									fr = 9;
								} else if (player1Scared) {
									fr = 10;
								}
								if (frameTick > 3) {
									frameTick = 0;
								} else {
									frameTick++;
								}
							}
							int flipV = 0;
							if (facingLeft[i]) {
								x += 13;
								flipH = -1;
								flipV = 32;
							}
							try {
								if (states[i] != 4 && states[i] != 5) {
									if (states[i] != 6) {
										// Outside push, carry and stun, frames above 5 move down
										// by 4, so 6 becomes 2.
										if (fr > 5) {
											fr -= 4;
										}
									}
								}
								brFilSprite.drawFrame(graphics, filemonFrameTable[fr][0][0],
										x + (((filemonFrameTable[fr][1][0] * 94) >> 7) * flipH),
										y + (((filemonFrameTable[fr][2][0] * 94) >> 7) * 1), flipH, (byte) flipV);
								cuFilSprite.drawFrame(graphics, filemonFrameTable[fr][0][1],
										x + (((filemonFrameTable[fr][1][1] * 94) >> 7) * flipH),
										y + (((filemonFrameTable[fr][2][1] * 94) >> 7) * 1), flipH, (byte) flipV);
								piFilSprite.drawFrame(graphics, filemonFrameTable[fr][0][2],
										x + (((filemonFrameTable[fr][1][2] * 94) >> 7) * flipH),
										y + (((filemonFrameTable[fr][2][2] * 94) >> 7) * 1), flipH, (byte) flipV);
								brFilSprite.drawFrame(graphics, filemonFrameTable[fr][0][3],
										x + (((filemonFrameTable[fr][1][3] * 94) >> 7) * flipH),
										y + (((filemonFrameTable[fr][2][3] * 94) >> 7) * 1), flipH, (byte) flipV);
								cabFilSprite.drawFrame(graphics, filemonFrameTable[fr][0][4],
										x + (((filemonFrameTable[fr][1][4] * 94) >> 7) * flipH),
										y + (((filemonFrameTable[fr][2][4] * 94) >> 7) * 1), flipH, (byte) flipV);
								if (states[1] == 6) {
									if (facingLeft[1]) {
										x -= 14;
									}
									ballSprite.drawFrame(graphics, frameTick, x + 7, y - 30, 0, (byte) 17);
								}
							} catch (Exception e1) {
								System.out.println("excepción pintando a Filemón:" + e1);
								System.out.println("i=" + i + ", fr=" + fr);
							}
						}
						break;
					case 4:
					case 5: {
						byte fr = frame[i];
						if (fr != -1) {
							midlet.gameLogic.stage.tileSheet.drawFrame(graphics, fr,
									posX[i] - GameScreen.scrollX, posY[i] - GameScreen.scrollY, 0, (byte) 2);
						}
					} break;
					case 12: {
						int charOff = 16;
						byte fr = frame[i];
						// Elevators next to each other use the joined frame
						if (hasEntityAt(12, Level.rowAt(posY[i]), Level.colAt(posX[i]) - 1)) {
							fr = 16;
						}
						if (fr != -1) {
							midlet.gameLogic.stage.tileSheet.drawFrame(graphics, fr,
									posX[i] - GameScreen.scrollX, posY[i] - GameScreen.scrollY, 0, (byte) 2);
						}
					} break;
					case 13:
					case 14: {
						byte fr = frame[i];
						// With frameFlip clear, the next frame is drawn, so platforms alternate
						// between two frames.
						int altFr = !MainCanvas.frameFlip ? frame[i] + 1 : frame[i];
						if (altFr != -1) {
							midlet.gameLogic.stage.tileSheet.drawFrame(graphics, altFr,
									posX[i] - GameScreen.scrollX, posY[i] - GameScreen.scrollY, 0, (byte) 2);
						}
					} break;
					case 15:
					case 16:
						paintItem(graphics, i);
						break;
					default: {
						byte fr = frame[i];
						if (fr != -1) {
							midlet.gameLogic.stage.tileSheet.drawFrame(graphics, fr,
									posX[i] - GameScreen.scrollX, posY[i] - GameScreen.scrollY, 0, (byte) 2);
						}
					} break;
				}
			}
		}
		if (states[1] == 4 || states[1] == 5) {
			int x = posX[1] - GameScreen.scrollX;
			int y = (posY[1] - GameScreen.scrollY) + 1;
			int flipH = 1;
			byte fr = frameSequences[1][frame[1]];
			int flipV = 0;
			if (facingLeft[1]) {
				x += 13;
				flipH = -1;
				flipV = 32;
			}
			try {
				brFilSprite.drawFrame(graphics, filemonFrameTable[fr][0][0],
						x + (((filemonFrameTable[fr][1][0] * 94) >> 7) * flipH),
						y + (((filemonFrameTable[fr][2][0] * 94) >> 7) * 1), flipH, (byte) flipV);
				cuFilSprite.drawFrame(graphics, filemonFrameTable[fr][0][1],
						x + (((filemonFrameTable[fr][1][1] * 94) >> 7) * flipH),
						y + (((filemonFrameTable[fr][2][1] * 94) >> 7) * 1), flipH, (byte) flipV);
				piFilSprite.drawFrame(graphics, filemonFrameTable[fr][0][2],
						x + (((filemonFrameTable[fr][1][2] * 94) >> 7) * flipH),
						y + (((filemonFrameTable[fr][2][2] * 94) >> 7) * 1), flipH, (byte) flipV);
				brFilSprite.drawFrame(graphics, filemonFrameTable[fr][0][3],
						x + (((filemonFrameTable[fr][1][3] * 94) >> 7) * flipH),
						y + (((filemonFrameTable[fr][2][3] * 94) >> 7) * 1), flipH, (byte) flipV);
				cabFilSprite.drawFrame(graphics, filemonFrameTable[fr][0][4],
						x + (((filemonFrameTable[fr][1][4] * 94) >> 7) * flipH),
						y + (((filemonFrameTable[fr][2][4] * 94) >> 7) * 1), flipH, (byte) flipV);
			} catch (Exception e1) {
				System.out.println("excepción pintando a Filemón:" + e1);
				System.out.println(" fr=" + fr);
			}
		}
	}

	/**
	 * Draws an effect entity (type 15 = hit flash, type 16 = smoke) at its
	 * current position.
	 */
	private final void paintItem(Graphics graphics, int index) {
		byte fr = frame[index];
		if (fr > -1) {
			if (type[index] == 15) {
				hostiaSprite.drawFrame(graphics, frame[index] >> 4, posX[index] - GameScreen.scrollX,
						posY[index] - GameScreen.scrollY, 0, (byte) 17);
			} else if (type[index] == 16) {
				humoSprite.drawFrame(graphics, frame[index], posX[index] - GameScreen.scrollX,
						posY[index] - GameScreen.scrollY, 0, (byte) 17);
			}
		}
	}

	/**
	 * Returns true if an active entity of the given type is on the given
	 * map cell.
	 */
	public boolean hasEntityAt(int entityType, int row, int col) {
		boolean found = false;
		for (int index = 0; index < 100; index++) {
			if (active[index] && type[index] == entityType) {
				// The entity's cell is taken from its top-left point.
				if (Level.rowAt(posY[index]) == row && Level.colAt(posX[index]) == col) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Returns true if the point just in front of the entity (29 pixels to
	 * the right, or 11 to the left when facing left) lies inside the other
	 * entity's 16x16 cell.
	 */
	private final boolean overlapsHead(int index, int other) {
		// The probe is a fixed point beside the entity, measured from a width of 14. A hit needs
		// it strictly inside the other 16x16 cell.
		int left = posX[index] + 14 + 15;
		int top = (posY[index] - 16) + 2;
		if (facingLeft[index]) {
			left = posX[index] - 11;
		}
		boolean hit = false;
		if (left > posX[other] && left < posX[other] + 16 && top < posY[other]
				&& top > posY[other] - 16) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Returns true if the point directly in front of the entity (17 pixels
	 * to the right, or 3 to the left when facing left) lies inside the other
	 * entity's 16x16 cell.
	 */
	private final boolean overlapsFeet(int index, int other) {
		int left = posX[index] + 14 + 3;
		int top = (posY[index] - 16) + 3;
		if (facingLeft[index]) {
			left = posX[index] - 3;
		}
		boolean hit = false;
		if (left > posX[other] && left < posX[other] + 16 && top < posY[other]
				&& top > posY[other] - 16) {
			hit = true;
		}
		return hit;
	}

	// -----------------------------------------------------------------------
	// Map query helpers
	// -----------------------------------------------------------------------

	/**
	 * Debug text output — does nothing.
	 */
	public void debugLog(String message) {
	}

	/**
	 * Returns true if the door (block kind 10) starting at (row, col) cannot
	 * change, scanning downward through the door's cells: a door stored in
	 * the undo layer, or any active entity other than type 9 standing in one
	 * of its cells, blocks it.
	 */
	public boolean isDoorBlocked(byte row, byte col) {
		debugLog("* Comprobación puerta bloqueada en fil " + row + ", col " + col);
		boolean blocked = false;
		// The scan goes down through the door's cells. A door kept in the undo layer blocks at
		// once.
		for (; row < Level.mapHeight && (Level.blockKindAt(row, col) == 10
				|| (Level.undoBlocks[row][col] >> 4 & 0xF) == 10); row++) {
			if ((Level.undoBlocks[row][col] >> 4 & 0xF) == 10) {
				blocked = true;
				break;
			}
			for (int e = 0; e < 100; e++) {
				if (active[e]) {
					int colOffset;
					if (e == 0) {
						colOffset = characterWidths[character] - 1;
					} else {
						colOffset = widths[type[e]] - 1;
					}
					// The right edge is tested too, except in the last column.
					if (Level.colAt(posX[e]) == Level.mapWidth - 1) {
						colOffset = 0;
					}
					// Any active entity other than type 9, the players included, blocks the door.
					if ((Level.rowAt(posY[e]) == row && Level.colAt(posX[e]) == col
							|| Level.rowAt(posY[e]) == row && Level.colAt(posX[e] + colOffset) == col)
							&& type[e] != 9) {
						blocked = true;
						break;
					}
				}
			}
		}
		return blocked;
	}

	/**
	 * Returns true if any door linked to the given switch is blocked
	 * (see isDoorBlocked()).
	 */
	public boolean hasBlockerOnTile(int tileId) {
		boolean found = false;
		for (int i = 0; i < 100; i++) {
			if (Level.items[i] == tileId) {
				byte row = (byte)(Level.itempos[i] / Level.mapWidth);
				byte col = (byte)(Level.itempos[i] % Level.mapWidth);
				if ((Level.blockKindAt(row, col) == 10 || (Level.undoBlocks[row][col] >> 4 & 0xF) == 10)
						&& isDoorBlocked(row, col)) {
					return true;
				}
			}
		}
		return found;
	}

	/**
	 * Returns true if the tile one cell behind the entity (16 pixels against
	 * its facing direction) is solid and the given action (3 = right,
	 * 4 = left) points toward that side.
	 */
	public static boolean isTouchingWall(int index, int side) {
		boolean hit = false;
		// The probe looks 16 px behind the facing direction.
		int offset = -16;
		if (facingLeft[index]) {
			offset = 16;
		}
		if (Level.blockFlags[Level.blockAtPixel(posX[index] + offset, posY[index])]
				&& ((side == 3 && facingLeft[index]) || (side == 4 && !facingLeft[index]))) {
			hit = true;
		}
		return hit;
	}
}
