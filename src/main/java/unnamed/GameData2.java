package unnamed;

public interface GameData2 {

    char[][] charGrid = new char[0][0];

    int[][] playerFrames = {
        {944+0,784,784,784,784,784,784,784,784,784,784},
        {944+128,1024,1024,1024,1024,1024,1024,1024,1024,1024,1024}
    };

    int[][] slotTable = new int[0][0];

    int[][] positionsA = {
        {112,32,32,32,32,32,32,32,32,32,32},
        {64,32,32,32,32,32,32,32,32,32,32}
    };

    int[][] positionsB = new int[0][0];

    int[][] positionsC = new int[0][0];

    int[][] zoneBounds = {
        {255,64,64,64,64,64,64,64,64,64,64},
        {255,144,144,144,144,144,144,144,144,144,144},
    };

    int[][] areaBounds = {
        {96,160,160,160,160,160,160,160,160,176,176},
        {144,217,217,217,217,217,217,217,217,217,217}
    };

    // Formation names
    String[] formationNames = {"3-2-3-2","3-4-1-2","3-4-2-1","3-4-3","3-5-2","4-2-3-1","4-3-1-2","4-4-2","4-5-1","4-3-3"};

    int[][] indexTable = new int[0][0];
    byte[][] byteTable = new byte[0][0];
    byte[] byteBuffer = new byte[0];

}
