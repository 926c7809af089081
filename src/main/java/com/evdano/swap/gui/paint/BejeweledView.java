/*
 * Runs a match-three board game as an Android View: an 8×8 grid of jewels is drawn, tapped,
 * swapped, matched, shrunk away and refilled. mapItems is the board, keyed by cell id x + 1 + y*8,
 * and each Items carries a logical cell (saveX/saveY) plus a float drawn position in cells
 * (increX/increY) that the animations move toward it. Each animation is a Handler that reposts
 * itself: a tap starts RefreshMovingHandler, which commits the swap and hands off either to
 * RefreshMovingBackHandler or to RefreshZoomHandler. The zoom ends by removing matches, compacting
 * columns and adding new jewels, and RefreshMovingScoreHandler then lets them fall and rechecks
 * for cascades or a dead board. The static isStop locks touch input for the whole sequence, and
 * score, level and flags are shared through static fields of LayoutBejeweled and LayoutMenu.
 */
package com.evdano.swap.gui.paint;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdano.swap.R;
import com.evdano.swap.db.BejStateData;
import com.evdano.swap.db.StateGameData;
import com.evdano.swap.gui.LayoutBejeweled;
import com.evdano.swap.gui.LayoutMenu;
import com.evdano.swap.gui.paint.table.Items;
import com.evdano.swap.sound.Music;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BejeweledView extends View {

    /**
     * Cursor over saved game state rows, read once in init for a continued game and closed there.
     */
    private Cursor mCursor;
    /**
     * Cursor over the saved board rows, filled by loadImages.
     */
    private Cursor mCursor_Bej;

    /**
     * Row stride of the cell id formula, so changing it renumbers every cell and changes the
     * neighbour tests in checkCanSwap and checkEqualRandom.
     */
    private static final int TOTAL_CELL_HORI = 8;
    private static final int TOTAL_CELL_VER= 8;
    /**
     * One pixel, used as the offset of each grid highlight line, the inset of every jewel inside
     * its cell, and the step unit of the shrink animation (two units per tick).
     */
    private static final int ANLINES_PADDING_CELL = 1;
    /**
     * Inset at which the shrink stops.
     */
    private static final int ZOOMMINPADDINGCELL = 15;
    /*Paint for Draw Background */
    private Bitmap background;
    /**
     * Each grid line is drawn in light, with a second line in hilite one pixel further on.
     */
    private Paint hilite;
    private Paint light;
    private Paint foreground;
    private Drawable imgSelection;
    private Paint paintSelection;
    /**
     * Size of one cell in pixels, not of the view; set in onSizeChanged and 0 before the first
     * layout.
     */
    private float width;
    private float height;

    private Bitmap selectBimap;

    /**
     * Static score in units of ten: the score label shows nScore*10, and a continued game loads
     * the stored score divided by 10.
     */
    public static int nScore =0;


    private int curRow;
    private int curCol;


    /**
     * Id of the cell tapped last; the second cell of a swap.
     */
    private int nCurrentId;
    /**
     * Id of the first tapped cell of a pair; -1 means none is selected, and the swap and
     * slide-back chains keep ticking only while it is positive.
     */
    private int nOldId = -1;
    /**
     * Alpha of the selection frame; the blink handlers cycle it through 230, 205, 180, 155, 130
     * and back.
     */
    private int iOpact = 255;

    /**
     * Inset of a shrinking jewel, going from 1 up to ZOOMMINPADDINGCELL in steps of 2.
     */
    private int zoomPaddingCell =1;
    /**
     * Right and bottom edges of the shrinking jewel. width is still 0 when fields are initialised,
     * so both start at 0 and take the cell size whenever a shrink starts.
     */
    private int zoomWidth = (int)width;
    private int zoomHeight =(int)height;

    /**
     * The board, one Items per cell id 1 to 64; swap and the column compaction keep each key equal
     * to its item's nId.
     */
    public Map<Integer,Items> mapItems;
    /**
     * Distinct columns with removed jewels, from getListItems; consumed one column at a time in
     * the zoom handler.
     */
    private List<Integer> lsMoveScores;
    /**
     * Score popups waiting to be drawn, each {saveX, saveY, neighbours matched}; the neighbour
     * count is one less than the run length.
     */
    private List<int[]> lsNumberScore;
    /**
     * Ids of jewels in the current match, without duplicates; non-empty after changeScore means a
     * run of three or more was found.
     */
    public ArrayList<Integer> arrayScored_Gems;
    /**
     * True while matched jewels shrink; only then does onDraw draw them through scoreZoomBitmap.
     */
    private boolean isScore=false;
    /**
     * False while checkValidMove probes the board, so onDraw does not count probe matches as
     * score.
     */
    private boolean isValidMove = true;
    /**
     * One {missing count, column} pair per cleared column, the input for addItems.
     */
    private List<Integer[]> lspatten;
    /**
     * Ids of jewels that must fall to their saveY, both shifted ones and new ones.
     */
    private List<Integer> lsnIDItem;

    public boolean isSelected = false;

    public boolean isInit = false;

    /**
     * Set when a tap completes an adjacent pair; changePos clears it once the first-tapped jewel
     * reaches its target, which stops RefreshMovingHandler.
     */
    private boolean isNext = false;

    /**
     * Set by changePos while the pair is still moving; false means the slide has reached its
     * targets.
     */
    private boolean checkMoving = false;

    /**
     * Static input lock: onTouchEvent ignores taps while it is true. It is set when a swap starts
     * and kept through clearing and falling.
     */
    public static boolean isStop = false;

    /**
     * Top-left pixel of the selected cell, where the selection frame is drawn.
     */
    private float curX;

    private float curY;

    /**
     * True once every falling jewel has reached its row; stops RefreshMovingScoreHandler from
     * reposting.
     */
    private boolean isStopMove=false;

    public boolean isHint = false;

    public int nProgess;

    /**
     * Where the hint frame is drawn; onDraw passes these straight to drawBitmap as pixel
     * coordinates.
     */
    public int hintX;
    public int hintY;
    
    /**
     * Per-tick landed flag of each falling jewel, rebuilt on every fall tick.
     */
    List<Boolean> lsStop;

    private Context context;

    private Bitmap bimapNextLevel; 

    private Bitmap bitmapTimeUp; 

    /**
     * Ids of same-kind neighbours found in the row and the column by checkEqualX and checkEqualY.
     */
    private List<Integer> lsScrX;
    /**
     * Columns that lost jewels in this move, kept until the fall ends so every cell in them can be
     * rechecked for new runs.
     */
    private List<Integer> lsX;
    private List<Integer> lsScrY;

    /**
     * Handlers made with no Looper attach to the thread that builds the view, here the UI thread,
     * so all board state is read and changed on that one thread. Each sleep posts one delayed
     * message to the handler itself.
     */
    private RefreshHandlerHint mRedrawHandlerHint = new RefreshHandlerHint();

    private RefreshHandler mRedrawHandler = new RefreshHandler();

    private RefreshZoomHandler mRedrawZoomHandler = new RefreshZoomHandler();

    private RefreshMovingScoreHandler mRedrawMovingScoreHandler = new RefreshMovingScoreHandler();

    private RefreshMovingHandler mRedrawMovingHandler = new RefreshMovingHandler();

    private RefreshMovingBackHandler mRedrawMovingBackHandler = new RefreshMovingBackHandler();


    public BejeweledView(Context context , AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        init();
    }

    /**
     * Sets up paints, lists and the two banners. The board itself is not built here, since cells
     * have no size until onSizeChanged; onDraw builds it on its first pass. LayoutMenu.cont picks
     * a new game (1) or a continued one (2).
     */
    private void init(){
        setFocusable(true);
        setFocusableInTouchMode(true);
        mapItems = new HashMap<Integer,Items>();

        background = BitmapFactory.decodeResource(getResources(), R.drawable.bg);

        hilite = new Paint();
        hilite.setColor(getResources().getColor(R.color.puzzle_hilite));

        light = new Paint();
        light.setColor(getResources().getColor(R.color.puzzle_light));

        imgSelection = getResources().getDrawable(R.drawable.selection);

        paintSelection = new Paint(Paint.ANTI_ALIAS_FLAG);

        lsStop = new ArrayList<Boolean>();

        arrayScored_Gems= new ArrayList<Integer>();

        lsScrX = new ArrayList<Integer>();

        lsScrY = new ArrayList<Integer>();

        lsnIDItem = new ArrayList<Integer>();

        lspatten = new ArrayList<Integer[]>();

        lsX = new ArrayList<Integer>();

        lsNumberScore = new ArrayList<int[]>();

        bimapNextLevel = nextLevel();

        bitmapTimeUp = timeUp();


        if(LayoutMenu.cont == 1 ) {
            nScore = 0;
            LayoutBejeweled.iLevel = 1;
        }else if(LayoutMenu.cont == 2 ){
            LayoutBejeweled.sgData = new StateGameData(context);
            LayoutBejeweled.sgData.openDB();
            mCursor = LayoutBejeweled.sgData.getAllState();
            int score=0;
            int level =0;
            // Every row is read and each overwrites the last, so the last row's level, score and
            // progress win; with no rows, score and level stay 0.
            while (mCursor.moveToNext()){
                score =   mCursor.getInt(2);
                level =  mCursor.getInt(1);
                nProgess =mCursor.getInt(3);
            }
            mCursor.close();
            nScore = score/10 ;
            LayoutBejeweled.iLevel = level;
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a 480×640 view gives 60×80 pixel cells.
        width = w / (float) TOTAL_CELL_HORI ;
        height = h / (float) TOTAL_CELL_VER;
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * Renders the selection frame into a fresh cell-sized bitmap on every call, inset by one pixel
     * like the jewels.
     */
    private void setSelectionBitmap() {
        selectBimap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canva = new Canvas(selectBimap);
        imgSelection.setBounds(ANLINES_PADDING_CELL, ANLINES_PADDING_CELL, (int)width, (int)height);
        imgSelection.draw(canva);
        // The alpha is applied after the draw, so it shows on the next call's bitmap.
        imgSelection.setAlpha(iOpact);
    }

    /**
     * For each matched jewel, repaints its kind into a new cell bitmap between the current inset
     * and edges and stores it as item.bitmap, so the main item loop in onDraw also shows the
     * shrunken image. Example with 60-pixel cells: after 7 ticks the inset is 15 and the edges 46,
     * leaving a 31-pixel jewel near the cell centre.
     */
    private void scoreZoomBitmap(Canvas canvas){
        Drawable imgZoom = null;
        for(Integer i :arrayScored_Gems){
            Items item = mapItems.get(i);
            if(item != null){
                Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
                item.bitmap = bitmap;
                Canvas canva = new Canvas(bitmap);

                switch (item.indexBitmap){
                    case 1 :
                        imgZoom = getResources().getDrawable(R.drawable.jewel1);
                        break;
                    case 2 :
                        imgZoom = getResources().getDrawable(R.drawable.jewel2);
                        break;
                    case 3 :
                        imgZoom = getResources().getDrawable(R.drawable.jewel3);
                        break;
                    case 4 :
                        imgZoom = getResources().getDrawable(R.drawable.jewel4);
                        break;
                    case 5 :
                        imgZoom = getResources().getDrawable(R.drawable.jewel5);
                        break;
                    case 6 :
                        imgZoom = getResources().getDrawable(R.drawable.jewel6);
                        break;
                    case 7 :
                        imgZoom = getResources().getDrawable(R.drawable.jewel7);
                        break;
                }
                imgZoom.setBounds(zoomPaddingCell, zoomPaddingCell, zoomWidth, zoomHeight);
                imgZoom.draw(canva);
                canvas.drawBitmap(bitmap,  item.saveX * width, item.saveY * height, foreground);
            }
        }

    }



     /**
      * Fixed 300×120 banner, built once in init and drawn three cells down when the time runs out.
      */
     private Bitmap timeUp(){
        Bitmap bitmap = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
        Canvas canva = new Canvas(bitmap);
        Drawable imgZoom = getResources().getDrawable(R.drawable.timeup);
        imgZoom.setBounds(0, 0, 300, 120);
        imgZoom.draw(canva);
        return bitmap;
    }

    /**
     * Same banner size and place, shown while the level changes.
     */
    private Bitmap nextLevel(){
        Bitmap bitmap = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
        Canvas canva = new Canvas(bitmap);
        Drawable imgZoom = getResources().getDrawable(R.drawable.nextlevel);
        imgZoom.setBounds(0, 0, 300, 120);
        imgZoom.draw(canva);
        return bitmap;
    }


    /**
     * Returns {zero, digit} bitmaps for a popup: the run length followed by a 0, read as ten times
     * the count to match the score label. The digit 1 is 17 pixels wide, the others 24; any value
     * outside 1 to 9 leaves the zero bitmap in both slots.
     */
    private Bitmap[] getImagesNumber(int numScore){
        Bitmap[] arrBimat= new Bitmap[2];
        Bitmap bitmap = Bitmap.createBitmap(24, 34, Bitmap.Config.ARGB_8888);
        Canvas canva = new Canvas(bitmap);
        Drawable imgZoom = getResources().getDrawable(R.drawable.n0);
        imgZoom.setBounds(0, 0, 24, 34);
        imgZoom.draw(canva);
        arrBimat[0] = bitmap;
        switch (numScore){
            case 1 :
                bitmap = Bitmap.createBitmap(17, 34, Bitmap.Config.ARGB_8888);
                canva = new Canvas(bitmap);
                imgZoom = getResources().getDrawable(R.drawable.n1);
                imgZoom.setBounds(0, 0, 17, 34);
                imgZoom.draw(canva);
                break;
            case 2 :
                bitmap = Bitmap.createBitmap(24, 34, Bitmap.Config.ARGB_8888);
                canva = new Canvas(bitmap);
                imgZoom = getResources().getDrawable(R.drawable.n2);
                imgZoom.setBounds(0, 0, 24, 34);
                imgZoom.draw(canva);
                break;
            case 3 :
                bitmap = Bitmap.createBitmap(24, 34, Bitmap.Config.ARGB_8888);
                canva = new Canvas(bitmap);
                imgZoom = getResources().getDrawable(R.drawable.n3);
                imgZoom.setBounds(0, 0, 24, 34);
                imgZoom.draw(canva);
                break;
            case 4 :
                bitmap = Bitmap.createBitmap(24, 34, Bitmap.Config.ARGB_8888);
                canva = new Canvas(bitmap);
                imgZoom = getResources().getDrawable(R.drawable.n4);
                imgZoom.setBounds(0, 0, 24, 34);
                imgZoom.draw(canva);
                break;
            case 5 :
                bitmap = Bitmap.createBitmap(24, 34, Bitmap.Config.ARGB_8888);
                canva = new Canvas(bitmap);
                imgZoom = getResources().getDrawable(R.drawable.n5);
                imgZoom.setBounds(0, 0, 24, 34);
                imgZoom.draw(canva);
                break;
            case 6 :
                bitmap = Bitmap.createBitmap(24, 34, Bitmap.Config.ARGB_8888);
                canva = new Canvas(bitmap);
                imgZoom = getResources().getDrawable(R.drawable.n6);
                imgZoom.setBounds(0, 0, 24, 34);
                imgZoom.draw(canva);
                break;
            case 7 :
                bitmap = Bitmap.createBitmap(24, 34, Bitmap.Config.ARGB_8888);
                canva = new Canvas(bitmap);
                imgZoom = getResources().getDrawable(R.drawable.n7);
                imgZoom.setBounds(0, 0, 24, 34);
                imgZoom.draw(canva);
                break;
            case 8 :
                bitmap = Bitmap.createBitmap(24, 34, Bitmap.Config.ARGB_8888);
                canva = new Canvas(bitmap);
                imgZoom = getResources().getDrawable(R.drawable.n8);
                imgZoom.setBounds(0, 0, 24, 34);
                imgZoom.draw(canva);
                break;
            case 9 :
                bitmap = Bitmap.createBitmap(24, 34, Bitmap.Config.ARGB_8888);
                canva = new Canvas(bitmap);
                imgZoom = getResources().getDrawable(R.drawable.n9);
                imgZoom.setBounds(0, 0, 24, 34);
                imgZoom.draw(canva);
                break;
        }
        arrBimat[1] = bitmap;
        return arrBimat;
    }


    private void setSelectionImages(Canvas canvas, int X, int Y) {
        canvas.drawBitmap(selectBimap, X, Y, paintSelection);
    }

    /**
     * Draw order: background, grid, shrinking jewels, every jewel at its drawn position, banners,
     * selection and hint frames, then score popups on top.
     */
    @Override
    protected void onDraw(Canvas canvas){

        canvas.drawBitmap(background, 0, 0, null);

        // Draws 8 horizontal and 8 vertical line pairs at multiples of the cell size; the line at
        // the far edge, i = 8, is not drawn.
        for (int i = 0; i < TOTAL_CELL_HORI; ++i) {

            canvas.drawLine(0 , i * height,               getWidth(), i * height,light);
            canvas.drawLine(0 , i * height + ANLINES_PADDING_CELL, getWidth(), i * height + ANLINES_PADDING_CELL, hilite);

            canvas.drawLine( i * width, 0,                i * width, getHeight(), light);
            canvas.drawLine( i * width + ANLINES_PADDING_CELL, 0, i * width + ANLINES_PADDING_CELL, getHeight(), hilite);
        }

        // Built on the first draw after layout because jewel bitmaps need the cell size. Setting
        // isInit back to false, as the fall handler does when no move is left, deals a fresh board
        // on the next draw.
        if(!isInit){
            foreground = new Paint(Paint.ANTI_ALIAS_FLAG);
            foreground.setColor(getResources().getColor(R.color.puzzle_foreground));
            foreground.setStyle(Paint.Style.FILL);
            isInit=true;
            if(LayoutMenu.cont == 1 )
                loadRandomImages();
             else if(LayoutMenu.cont ==2 )
                 // A continued game restores its stored board once; later deals are random.
                 if(mapItems.isEmpty()) loadImages(); else loadRandomImages();

            LayoutBejeweled.lbLevel.setText(String.valueOf(LayoutBejeweled.iLevel));

        }

        if(isScore){
            scoreZoomBitmap(canvas);
        }

        // HashMap order is arbitrary, so jewels are painted in no fixed order; this shows only
        // where two jewels overlap, as during a swap.
        Set<Integer> setKey = mapItems.keySet();

        for(Integer sKey :setKey){
            Items item = mapItems.get(sKey);
            canvas.drawBitmap(item.bitmap, item.increX * width, item.increY * height, foreground);
        }

        // Both banners go at x 0, three cells down.
        if(LayoutBejeweled.isNextLevel){
            canvas.drawBitmap(bimapNextLevel, 0, 3 * height, foreground);
        }

        if(LayoutBejeweled.isTimeUp){
            canvas.drawBitmap(bitmapTimeUp, 0, 3 * height, foreground);
        }

        // The frame is rebuilt from imgSelection on each pass so the blink's changing alpha is
        // picked up.
        if(isSelected){
            setSelectionBitmap();
            setSelectionImages(canvas,(int)curX,(int)curY);
        }

        if(isHint){
            setSelectionBitmap();
            setSelectionImages(canvas,hintX,hintY);
        }

        // Popup digits are drawn only on the frame where the shrink reaches its end. The list is
        // cleared afterwards, so each run adds to nScore once. Padding goes 1, 3, ..., 15 in steps
        // of 2, so ZOOMMINPADDINGCELL must stay odd and above 1, or this test and the zoom
        // handler's end test never match. A hint's trial swaps queue entries too, which count
        // for nothing.
        if(zoomPaddingCell == ZOOMMINPADDINGCELL && !lsNumberScore.isEmpty() && isValidMove && !isHint){

            float z;
            for(int[] i:lsNumberScore){
                int x = i[0];
                int y = i[1];
                // i[2] counts matched neighbours, so adding 1 gives the run length: a run of three
                // adds 3 to nScore and 30 to the label.
                int nScor = i[2] +1;
                // Column 0 is drawn as column 1, since x of 0 would put both images at pixel 0.
                if(x==0)
                    x=1;
                // The trailing 0 is drawn at x*z, which lies x*15.5, x*5.5 or x*3.5 pixels right
                // of the digit at x*(width-1). Example: column 1 gives a 15.5-pixel gap, column 4
                // a 22-pixel gap.
                if(x <3)
                    z = width +14.5f;
                else if (x<5)
                    z = width +4.5f;
                else
                    z = width +2.5f;
                Bitmap[] arBimap = getImagesNumber(nScor);
                canvas.drawBitmap(arBimap[1], x*( width -1),y*height, foreground);
                canvas.drawBitmap(arBimap[0], x*z,y*height, foreground);
                nScore = nScore +nScor;
                LayoutBejeweled.lbScore.setText(String.valueOf(nScore*10));
            }
            lsNumberScore.clear();
        }
    }
    /**
     * Tests whether the jewel just dealt would end a line of three with its two left or two upper
     * neighbours. loadRandomImages fills column by column, top to bottom, so only ids one and two
     * below and eight and sixteen below are compared; from columns 0 and 1, id-1 and id-2 point at
     * later columns of the row above, which are not yet in the map.
     */
    private boolean checkEqualRandom(Items itemCheck){
        boolean equal = false;
        int indexx = itemCheck.nId;
        Items item1 = mapItems.get(indexx-1);
        Items item2 = mapItems.get(indexx-2);
        if(itemCheck.isSameKind(item1) && itemCheck.isSameKind(item2))
            equal = true;


        Items itemUp1 = mapItems.get(indexx-TOTAL_CELL_HORI);
        Items itemUp2 = mapItems.get(indexx-2*TOTAL_CELL_HORI);

        if(itemCheck.isSameKind(itemUp1) && itemCheck.isSameKind(itemUp2))
            equal = true;

        return equal;
    }

    /**
     * Deals a new board where no cell completes a row or column line of three with the cells
     * placed before it. Each cell gets saveX/increX equal to its column and saveY/increY equal to
     * its row, so nothing starts off position.
     */
    public void loadRandomImages(){
        Resources resources = getResources();
        mapItems.clear();
        Random r = new Random();

        for (int i = 0; i<TOTAL_CELL_HORI; i++)
            for (int j = 0; j<TOTAL_CELL_VER; j++){
                Items item = new Items();
                // Same id as nIdincre(i, j).
                item.nId = i+1+j*TOTAL_CELL_HORI;
                Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
                Canvas canva = new Canvas(bitmap);
                item.saveX = i;
                item.saveY = j;
                item.increX = i;
                item.increY = j;
                Drawable img = randomJewel(r.nextInt(7),item,resources);

                // re-roll until the new jewel does not complete a line of three
                if(checkEqualRandom(item)){
                    boolean ucheck = true;
                    // randomJewel overwrites item.indexBitmap on every roll, so checkEqualRandom
                    // tests the new kind; at most two of the seven kinds can complete a line, so
                    // the loop ends after a few rolls.
                    while (ucheck){
                        img = randomJewel(r.nextInt(7),item,resources);
                        ucheck = checkEqualRandom(item);
                    }
                }
                // Same one-pixel top-left inset as the selection frame.
                img.setBounds(ANLINES_PADDING_CELL, ANLINES_PADDING_CELL, (int)width, (int)height);
                img.draw(canva);
                item.bitmap = bitmap;
                mapItems.put(item.nId,item);
            }
    }
    /**
     * Rebuilds the saved board from database rows whose columns 1 to 6 are kind (1 to 7), saveX,
     * saveY, increX, increY and id. Rows are used in cursor order and the cell loop counts to 64,
     * so fewer than 64 rows make list get throw IndexOutOfBoundsException and extra rows are
     * ignored.
     */
    public void loadImages(){
        LayoutBejeweled.bsData = new BejStateData(context);
        LayoutBejeweled.bsData.openDB();
        mCursor_Bej = LayoutBejeweled.bsData.getAllBej();

        List<Integer> index = new ArrayList<Integer>();
        List<Integer> savex = new ArrayList<Integer>();
        List<Integer> savey = new ArrayList<Integer>();
        List<Integer> increX = new ArrayList<Integer>();
        List<Integer> increY = new ArrayList<Integer>();
        List<Integer> nId = new ArrayList<Integer>();

        Resources resources = getResources();
        mapItems.clear();
        while (mCursor_Bej.moveToNext()){
            index.add(mCursor_Bej.getInt(1));
            savex.add(mCursor_Bej.getInt(2));
            savey.add(mCursor_Bej.getInt(3));
            increX.add(mCursor_Bej.getInt(4));
            increY.add(mCursor_Bej.getInt(5));
            nId.add(mCursor_Bej.getInt(6));
        }
        int k=0;
        for (int i = 0; i<TOTAL_CELL_HORI; i++)
            for (int j = 0; j<TOTAL_CELL_VER; j++){
                Items item = new Items();
                item.nId = nId.get(k);
                Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
                Canvas canva = new Canvas(bitmap);
                item.saveX = savex.get(k);
                item.saveY = savey.get(k);
                item.increX = increX.get(k);
                item.increY = increY.get(k);
                // Stored kinds run 1 to 7; randomJewel takes 0 to 6.
                Drawable img = randomJewel(index.get(k)-1,item,resources);
                img.setBounds(ANLINES_PADDING_CELL, ANLINES_PADDING_CELL, (int)width, (int)height);
                img.draw(canva);
                item.bitmap = bitmap;
                mapItems.put(item.nId,item);
                k++;
            }


    }

    /**
     * Maps a roll 0 to 6 to kind 1 to 7 and its drawable, recording the kind on item as a side
     * effect; any other value returns null and leaves the kind unchanged.
     */
    private Drawable randomJewel(int random,Items item,Resources resources){
        Drawable img = null;
        switch (random){
            case 0:
                item.indexBitmap =1;
                img = resources.getDrawable(R.drawable.jewel1);
                break;
            case 1 :
                item.indexBitmap = 2;
                img = resources.getDrawable(R.drawable.jewel2);
                break;
            case 2 :
                item.indexBitmap = 3;
                img = resources.getDrawable(R.drawable.jewel3);
                break;
            case 3 :
                item.indexBitmap = 4;
                img = resources.getDrawable(R.drawable.jewel4);
                break;
            case 4 :
                item.indexBitmap = 5;
                img = resources.getDrawable(R.drawable.jewel5);
                break;
            case 5 :
                item.indexBitmap = 6;
                img = resources.getDrawable(R.drawable.jewel6);
                break;
            case 6:
                item.indexBitmap = 7;
                img = resources.getDrawable(R.drawable.jewel7);
                break;
        }
        return img;
    }

    /**
     * nOldId of -1 means no gem is selected yet. Otherwise a pair is swappable when the ids differ
     * by 1 within a row or by 8.
     */
    protected boolean checkCanSwap(int nCurrentId, int nOldId) {
        return nOldId != -1 &&
                (nCurrentId == nOldId + 1 && nOldId % TOTAL_CELL_HORI != 0 ||
                        nCurrentId == nOldId + TOTAL_CELL_HORI ||
                        nCurrentId == nOldId - 1 && nCurrentId % TOTAL_CELL_HORI != 0 ||
                        nCurrentId == nOldId - TOTAL_CELL_HORI );
    }


    /**
     * Only ACTION_DOWN changes state; taps are refused while isStop or the level banner is up.
     * Returning false there means the view gets no later events of that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isStop || LayoutBejeweled.isNextLevel){
            return false;
        }else{

            // Any touch event clears the hint frame.
            isHint = false;
            if(event.getAction() == MotionEvent.ACTION_DOWN) {

                // Each new tap starts a clean move: pending popups, match ids and neighbour lists
                // from the last move are dropped.
                isValidMove=true;
                lsNumberScore.clear();
                arrayScored_Gems.clear();
                lsScrX.clear();
                lsScrY.clear();
                lsnIDItem.clear();
                lspatten.clear();
                lsX.clear();

                // Pixel to cell: with 60-pixel cells, a touch at (130, 70) is column 2, row 1, id
                // 11.
                curCol = (int)(event.getX() / width);
                curRow = (int)(event.getY() / height);



                    curX = curCol * width;
                    curY = curRow * height;
                    // Same formula as nIdincre(curCol, curRow).
                    nCurrentId =  curRow * TOTAL_CELL_HORI + curCol + 1;
                    // Tapping the selected cell again does nothing.
                    if(nCurrentId != nOldId ){
                        // An adjacent second tap starts the slide and locks input; any other tap
                        // makes that cell the new selection.
                        if(checkCanSwap(nCurrentId, nOldId)){
                            isNext=true;
                            isSelected =false;
                            updateMovingItem();
                            isStop = true;
                        }else{
                                Music.play(context,R.raw.o,false);
                            nOldId = nCurrentId;
                            isSelected = true;
                            iOpact=255;
                            // One blink chain at a time: drop the one the last selection started.
                            mRedrawHandler.removeCallbacksAndMessages(null);
                            update();
                        }
                    }
                }
        }
        return true;
    }
    /**
     * Each of these three posts the next tick of its chain only while its flag is set and the game
     * is not paused; the handler calls back here, so clearing the flag or pausing ends the chain.
     */
    public void updateHint(){
        if(isHint)
            if(!LayoutBejeweled.isPause)
                mRedrawHandlerHint.sleep(200);
    }

    public void update() {
        if(isSelected)
            if(!LayoutBejeweled.isPause)
                mRedrawHandler.sleep(200);
    }
    public void updateZoom() {
        if(isScore)
            if(!LayoutBejeweled.isPause)
                mRedrawZoomHandler.sleep(30);
    }

    /**
     * Removes every matched jewel from the board and returns the distinct columns they were in.
     * Example: a row run at columns 3 to 5 gives [3, 4, 5], a column run in column 1 gives [1].
     * Each id in arrayScored_Gems must still be in mapItems.
     */
    private List<Integer> getListItems(){
        List<Integer> lsMoveScore= new ArrayList<Integer>();
        for(int i=0;i<arrayScored_Gems.size();i++){
            Items tempi = mapItems.get(arrayScored_Gems.get(i));
            if(!lsMoveScore.contains(tempi.saveX))
                lsMoveScore.add(tempi.saveX);

            mapItems.remove(tempi.nId);
        }
            Music.play(context,R.raw.k,false);

        arrayScored_Gems.clear();
        return lsMoveScore;
    }

    /**
     * Fills the top lostY rows of column x with new random jewels. Each starts lostY cells above
     * its row (increY = j - lostY), so with lostY 3, rows 0, 1 and 2 start at -3, -2 and -1 and
     * all fall three cells.
     */
    private  void  addItems(int lostY,int x){

        Resources resources = getResources();
        Random r = new Random();

        for(int j=0;j<lostY;j++) {
            Items item = new Items();
            item.nId = x + 1 + j * TOTAL_CELL_HORI;
            Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            Canvas canva = new Canvas(bitmap);
            item.saveX = x;
            item.saveY = j;
            item.increY = j-lostY;
            item.increX = item.saveX;
            Drawable img = randomJewel(r.nextInt(7), item, resources);
            img.setBounds(ANLINES_PADDING_CELL, ANLINES_PADDING_CELL, (int) width, (int) height);
            img.draw(canva);
            item.bitmap = bitmap;
            // The key may still hold a jewel left there by the column compaction; the new jewel
            // takes its place.
            mapItems.remove(item.nId);
            mapItems.put(item.nId, item);
            lsMoveScores.add(item.saveX);
            // Queued for the fall animation.
            lsnIDItem.add(item.nId);
        }

    }

    /**
     * Posts the next fall tick every 30 ms until every falling jewel has landed.
     */
    private void updateMovingScoreItem() {
        if(!isStopMove)
            mRedrawMovingScoreHandler.sleep(30);
    }
    /**
     * Runs the swap slide in 10 ms ticks while a pair is set and still moving.
     */
    public void updateMovingItem() {
        if(nOldId > 0 && isNext )
            if(!LayoutBejeweled.isPause)
                mRedrawMovingHandler.sleep(10);
    }
    /**
     * Runs the slide-back in 10 ms ticks until nOldId is cleared.
     */
    public void updateMovingBack() {
        if(nOldId > 0)
            if(!LayoutBejeweled.isPause)
                mRedrawMovingBackHandler.sleep(10);
    }

    /**
     * Steps both coordinates 0.1 cell toward each other's target per tick, clamps at the target,
     * and returns {old, cur}. When old equals cur nothing changes, so for an adjacent pair only
     * one of the two calls moves anything or touches checkMoving. About ten 10 ms ticks complete a
     * swap.
     */
    private float[] changePos(int old ,int cur,float incrementOld,float incrementCur ){
        if (old < cur) {
            checkMoving = true;
            incrementOld = (float) (incrementOld + 0.1);
            incrementCur = (float) (incrementCur - 0.1);
            if (incrementOld > cur) {
                incrementOld = cur;
                isNext = false;
                checkMoving = false;
            }
            if (incrementCur < old) {
                checkMoving = false;
                incrementCur = old;
            }
        } else if (old > cur) {
            checkMoving = true;
            incrementOld = (float) (incrementOld - 0.1);
            incrementCur = (float) (incrementCur +0.1 );
            if (incrementOld < cur) {
                incrementOld = cur;
                isNext = false;
                checkMoving = false;
            }
            if (incrementCur > old) {
                checkMoving = false;
                incrementCur = old;
            }
        }
        return new float[] {incrementOld,incrementCur};
    }

    /**
     * Exchanges two jewels' cells and ids and re-keys them, snapping both drawn positions to their
     * new cells, so a second call with the same ids restores the board exactly. Both ids must be
     * in mapItems. Example: swapping 11 and 12 puts the jewel from cell 12 under key 11 with nId
     * 11 and saveX 2.
     */
    public void swap(int nGemID_1 , int nGemID_2){

        Items itemOld = mapItems.get(nGemID_1);
        Items itemCur = mapItems.get(nGemID_2);

        int xOld = itemOld.saveX;
        int yOld = itemOld.saveY;
        int xCur = itemCur.saveX;
        int yCur = itemCur.saveY;

        int nOlId = itemOld.nId;
        int nCuId = itemCur.nId;

        itemOld.saveX = xCur;
        itemOld.saveY= yCur;
        itemOld.increX = itemOld.saveX;
        itemOld.increY= itemOld.saveY;
        itemOld.nId = nCuId;

        itemCur.nId = nOlId;
        itemCur.saveX = xOld;
        itemCur.saveY= yOld;
        itemCur.increX = itemCur.saveX;
        itemCur.increY= itemCur.saveY;

        // Afterwards each key holds the item whose nId equals it.
        mapItems.remove(nGemID_1);
        mapItems.remove(nGemID_2);
        mapItems.put(nGemID_1, itemCur);
        mapItems.put(nGemID_2,itemOld);

    }

    /**
     * Finds runs of three or more through the jewel at nIds, first along its row, then along its
     * column. Each run adds its members to arrayScored_Gems once and queues one popup for its
     * first member not yet listed; a run whose members are all listed, as when the post-fall
     * recheck reaches another member of the same run, queues none. Example: kind A at columns 2, 3
     * and 4 of row 4, called on column 3, queues popup {4, 4, 2}, then adds the centre.
     */
    private void changeScore(int nIds) {

        Items temItem = mapItems.get(nIds);
        int saveX = temItem.saveX;
        int saveY = temItem.saveY;

        lsScrX.clear();
        checkEqualX(saveX, saveY, temItem);
        int[] arrXYImgNumber=null;
        // Two neighbours plus the jewel itself make three.
        if (lsScrX.size() >= 2) {

            for (Integer nID : lsScrX) {
                if (!arrayScored_Gems.contains(nID)) {
                    arrayScored_Gems.add(nID);
                    if(arrXYImgNumber==null) {
                        arrXYImgNumber = new int[3];
                        Items item = mapItems.get(nID);
                        arrXYImgNumber[0] = item.saveX;
                        arrXYImgNumber[1] = item.saveY;
                        arrXYImgNumber[2] = lsScrX.size();
                        lsNumberScore.add(arrXYImgNumber);
                    }
                }
            }
            // The centre jewel joins after its neighbours.
            if (arrayScored_Gems.size() > 1 && !arrayScored_Gems.contains(nIds))
                arrayScored_Gems.add(nIds);
            lsScrX.clear();
        } else {

            lsScrX.clear();
        }

        lsScrY.clear();
        checkEqualY(saveX, saveY, temItem);

        if (lsScrY.size() >= 2) {

            arrXYImgNumber=null;
            for (Integer nID : lsScrY) {
                if (!arrayScored_Gems.contains(nID)) {
                    arrayScored_Gems.add(nID);
                    if(arrXYImgNumber==null) {
                        arrXYImgNumber = new int[3];
                        Items item = mapItems.get(nID);
                        arrXYImgNumber[0] = item.saveX;
                        arrXYImgNumber[1] = item.saveY;
                        arrXYImgNumber[2] = lsScrY.size();
                        lsNumberScore.add(arrXYImgNumber);
                    }
                }
            }
            if (arrayScored_Gems.size() > 1 && !arrayScored_Gems.contains(nIds))
                arrayScored_Gems.add(nIds);
            lsScrY.clear();
        } else {
            lsScrY.clear();
        }

    }

    /**
     * Collects ids of same-kind jewels to the right of (X, Y), then to the left, each scan
     * stopping at the first different or missing cell. The guard is tested before the step, so x
     * stays within 0 to 7.
     */
    private void checkEqualX(int X, int Y, Items temItem) {
        int nIDTemp;
        Items tpItems;
        boolean check = true;
        for (int x = X ; check && x < TOTAL_CELL_HORI -1 ; ){
            x = x+1;
            nIDTemp = nIdincre(x,Y);
            tpItems = mapItems.get(nIDTemp);
            if (temItem.isSameKind(tpItems)) {
                lsScrX.add(nIDTemp);
            }else
                check =false;
        }
        check = true;
        for (int x = X ; check && x > 0 ; ){
            x = x-1;
            nIDTemp = nIdincre(x,Y);
            tpItems = mapItems.get(nIDTemp);
            if (temItem.isSameKind(tpItems)) {
                lsScrX.add(nIDTemp);
            }else
                check =false;
        }
    }
    /**
     * Same as checkEqualX along column X, downward first and then upward.
     */
    private void checkEqualY(int X, int Y, Items temItem) {
        int nIDTemp;
        Items tpItems;
        boolean check = true;

        for (int y = Y ; check && y < TOTAL_CELL_VER-1 ; ){
            y=y+1;
            nIDTemp = nIdincre(X,y);
            tpItems = mapItems.get(nIDTemp);
            if (temItem.isSameKind(tpItems)) {
                lsScrY.add(nIDTemp);
            }else
                check =false;
        }
        check = true;
        for (int y = Y ; check && y > 0 ; ){
            y=y-1;
            nIDTemp = nIdincre(X,y);
            tpItems = mapItems.get(nIDTemp);
            if (temItem.isSameKind(tpItems)) {
                lsScrY.add(nIDTemp);
            }else
                check =false;
        }
    }

    /**
     * Cell id from column and row: (3, 2) gives 20. The inverse is column (id - 1) % 8, row (id -
     * 1) / 8.
     */
    public int nIdincre(int X, int Y){
        return X + 1 + Y * TOTAL_CELL_HORI ;
    }

    /**
     * Searches for any swap that makes a run, by trial: for each cell in row order it swaps with
     * the cell below, then with the cell to the right, runs changeScore on both moved cells, and
     * swaps back. Returns {column, row} of one cell of the first working pair, or {-1, -1} when
     * none exists. The board is left as found, but lsNumberScore keeps entries queued by the
     * trials.
     */
    public int [] checkValidMove(){
        int nID1,nID2,nID3;
        int [] nIndexHint={-1,-1};
        for( int i =0; i <TOTAL_CELL_VER;i++)
            for( int j =0;j <TOTAL_CELL_HORI;j++){
                nID1 = nIdincre(j,i);
                nID2 = nIdincre(j+1,i) ;
                // The last row has no cell below.
                if(i<TOTAL_CELL_VER-1) {
                    nID3 = nIdincre(j,i+1);
                    swap(nID1, nID3);
                    changeScore(nID3);
                    if(arrayScored_Gems.size() >0){
                        nIndexHint[0] = j;
                        nIndexHint[1] = i;
                        swap(nID1, nID3);
                        arrayScored_Gems.clear();
                        return nIndexHint;
                    }else{
                        changeScore(nID1);
                        if(arrayScored_Gems.size() >0){
                            nIndexHint[0] = j;
                            nIndexHint[1] = i+1;
                            swap(nID1, nID3);
                            arrayScored_Gems.clear();
                            return nIndexHint;
                        }else{
                            swap(nID1, nID3);
                        }
                    }
                }
                if(j == TOTAL_CELL_HORI-1)
                    continue; // the last column has no cell to its right
                // arrayScored_Gems is cleared before the horizontal trial so no earlier result
                // counts as a match.
                swap(nID1,nID2);
                arrayScored_Gems.clear();
                changeScore(nID1);
                if(arrayScored_Gems.size() >0){
                    nIndexHint[0] = j+1;
                    nIndexHint[1] = i;
                    swap(nID1, nID2);
                    arrayScored_Gems.clear();
                    return nIndexHint;
                }else{
                    changeScore(nID2);
                    if(arrayScored_Gems.size() >0){
                        nIndexHint[0] = j;
                        nIndexHint[1] = i;
                        swap(nID1, nID2);
                        arrayScored_Gems.clear();
                        return nIndexHint;
                    }
                    else
                        swap(nID1, nID2);
                }
                arrayScored_Gems.clear();
            }
        return nIndexHint;
    }

    public float getCellWidth(){
        return this.width;
    }
    public float getCellHeight(){
        return this.height;
    }

    /**
     * Blinks the selection: every 200 ms the alpha drops by 25 and wraps from 130 back to 230,
     * five steps per cycle, then the view redraws.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(iOpact <= 150){
                iOpact = 255;
            }
            iOpact=iOpact-25;
            update();
            invalidate();
        }
        public void sleep(long delayMillis) {
            sendMessageDelayed(obtainMessage(), delayMillis);
        }
    };

    /**
     * Same blink for the hint frame; a tick that finds isHint cleared does nothing and posts no
     * more.
     */
    class RefreshHandlerHint extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(isHint){
                if(iOpact <= 150){
                    iOpact = 255;
                }
                iOpact=iOpact-25;
                updateHint();
                invalidate();
            }

        }
        public void sleep(long delayMillis) {
            sendMessageDelayed(obtainMessage(), delayMillis);
        }
    };

    /**
     * One 10 ms tick of the swap slide: both jewels move 0.1 cell toward each other's cell along
     * the axis where they differ. When the slide ends the swap is committed and checked: with no
     * run the pair slides back; with a run the shrink starts and the selection is dropped, while
     * isStop stays set.
     */
    class RefreshMovingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            Items oldItem = mapItems.get(nOldId);
            Items curItem = mapItems.get(nCurrentId);

            float[] increx =  changePos(oldItem.saveX, curItem.saveX, oldItem.increX,curItem.increX);
            float[] increy =  changePos(oldItem.saveY, curItem.saveY, oldItem.increY,curItem.increY);

            oldItem.increX= increx[0];
            curItem.increX= increx[1];

            oldItem.increY= increy[0];
            curItem.increY = increy[1];

            invalidate();
            if(!checkMoving) {
                // The map is committed before testing so changeScore sees the new layout. With no
                // match, RefreshMovingBackHandler slides the pair back and swaps again, which
                // restores the board.
                swap(nOldId,nCurrentId);
                changeScore(nCurrentId);
                changeScore(nOldId);
                if(arrayScored_Gems.size() ==0){
                    updateMovingBack();
                    Music.play(context,R.raw.p,false);
                    isScore = false;
                    lsMoveScores = null;
                } else {
                        isScore = true;
                        zoomPaddingCell = ANLINES_PADDING_CELL;
                        zoomWidth = (int) width;
                        zoomHeight = (int) height;
                        updateZoom();
                        nOldId = -1;
                }
            }
            // Reposts only while isNext is set and nOldId is positive, so both end branches stop
            // this chain.
            updateMovingItem();
        }
        public void sleep(long delayMillis) {
            sendMessageDelayed(obtainMessage(), delayMillis);
        }
    };


    /**
     * Slides the committed pair back: after the swap, key nOldId holds the jewel from the other
     * cell, so moving it toward nCurrentId's cell reverses the motion, and the second swap returns
     * the map to its state before the tap. Input unlocks when it lands.
     */
    class RefreshMovingBackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            Items oldItem = mapItems.get(nOldId);
            Items curItem = mapItems.get(nCurrentId);

            float[] increx =  changePos(oldItem.saveX, curItem.saveX, oldItem.increX, curItem.increX);
            float[] increy =  changePos(oldItem.saveY, curItem.saveY, oldItem.increY, curItem.increY);

            oldItem.increX= increx[0];
            curItem.increX= increx[1];

            oldItem.increY= increy[0];
            curItem.increY = increy[1];

            invalidate();
            if(!checkMoving) {
                isStop = false;
                swap(nOldId, nCurrentId);
                // Clearing the selection also stops updateMovingBack from reposting, since it
                // requires nOldId > 0.
                nOldId = -1;
            }
            updateMovingBack();
        }
        public void sleep(long delayMillis) {
            sendMessageDelayed(obtainMessage(), delayMillis);
        }
    };

    /**
     * Shrink tick every 30 ms: the inset grows by 2 and the edges shrink by 2 until the inset
     * reaches ZOOMMINPADDINGCELL, which takes 7 ticks from 1. The next tick removes the matches,
     * compacts each affected column, deals new jewels into the gaps and starts the fall.
     */
    class  RefreshZoomHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(zoomPaddingCell == ZOOMMINPADDINGCELL){
                isScore = false;
                lsMoveScores = getListItems();
                isStopMove = false;
                lspatten.clear();
                lsnIDItem.clear();
                Integer[] arrPatten = null;
                Integer X=-1;
                // setScoreofProgres runs once per clearing wave, cascades included.
                if(!lsMoveScores.isEmpty()){
                    LayoutBejeweled.setScoreofProgres();
                    for(Integer x:lsMoveScores){
                        lsX.add(x);
                    }
                    while (lsMoveScores.size() > 0){
                        X = lsMoveScores.get(0);
                        int totallost=0;
                        int i,nIDTemp,nex=0;
                        Items tempItemp,tem1;
                        // Counts empty cells anywhere in the column; that count is how many new
                        // jewels addItems puts at the top.
                        for( i=0;i< TOTAL_CELL_VER;i++) {
                            nIDTemp = nIdincre(X, i) ;
                            tempItemp = mapItems.get(nIDTemp);
                            if ( tempItemp== null ) {
                                totallost++;
                            }
                        }
                        arrPatten = new Integer[2];
                        arrPatten[0] = totallost;
                        arrPatten[1]=X;
                        lspatten.add(arrPatten);
                        // shift the remaining jewels of this column down over the gaps
                        for(i=TOTAL_CELL_VER-1;i >= 0;i--){
                            nIDTemp = nIdincre(X ,i) ;
                            tempItemp = mapItems.get(nIDTemp) ;
                            if (tempItemp == null )
                                nex ++;
                            // Scanning bottom-up, nex is the number of gaps seen so far, which is
                            // how far each jewel above them falls. Its increY stays at the old
                            // row, so it is drawn there and then falls. Example with rows 2 and 5
                            // empty: rows 4 and 3 move down one, rows 1 and 0 move down two, and
                            // the keys of rows 0 and 1 keep stale objects until addItems replaces
                            // them.
                            if(nex != 0 && tempItemp != null && i!=TOTAL_CELL_VER-1){
                                tempItemp.nId = nIdincre(X,i+nex);
                                tempItemp.saveY = tempItemp.saveY + nex;
                                tem1 = new Items(tempItemp);

                                mapItems.remove(tem1.nId);
                                mapItems.put(tem1.nId,tem1);
                                lsnIDItem.add(tem1.nId);
                            }
                        }
                        // X is an Integer, so this calls remove(Object) and drops that column
                        // value. An int here would remove by index instead. The list shrinks by
                        // one per pass, so every pass reads the first remaining column.
                        lsMoveScores.remove(X);
                    }
                }
                // Runs after every column is compacted, so new jewels only take the rows freed at
                // the top.
                for(Integer[] arrI:lspatten){
                    addItems(arrI[0],arrI[1]);
                }
                updateMovingScoreItem();
            }else{
                zoomPaddingCell = zoomPaddingCell + ANLINES_PADDING_CELL*2;
                zoomWidth = zoomWidth - ANLINES_PADDING_CELL*2;
                zoomHeight = zoomHeight - ANLINES_PADDING_CELL*2;
                updateZoom();
                invalidate();
            }
        }
        public void sleep(long delayMillis) {
            sendMessageDelayed(obtainMessage(), delayMillis);
        }
    };

    /**
     * Fall tick every 30 ms: each queued jewel moves 0.1 cell down and stops at its saveY, so one
     * cell takes about 10 ticks. When all have landed, every cell of the affected columns is
     * rechecked; a new run starts another shrink, otherwise input unlocks and checkValidMove
     * decides whether the board must be re-dealt.
     */
    class RefreshMovingScoreHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Kept locked while anything falls. Only the settle branch below and
            // RefreshMovingBackHandler unlock it.
            isStop = true;
            if (!lsnIDItem.isEmpty()) {
                lsStop.clear();
                for (Integer nID : lsnIDItem) {
                    Items itemMove = mapItems.get(nID);
                    itemMove.increY = (float) (itemMove.increY + 0.1);
                    if (itemMove.increY >= itemMove.saveY) {
                        itemMove.increY = itemMove.saveY;
                        lsStop.add(true);
                    } else
                        lsStop.add(false);
                }

                // isStopMove ends true only if every flag is true; the first false flag ends the
                // scan with it false.
                for (Boolean b : lsStop) {
                    if (!b) {
                        isStopMove = false;
                        break;
                    }
                    else {
                        isStopMove = true;
                    }
                }

                if (isStopMove) {
                    arrayScored_Gems.clear();
                    for (Integer X : lsX) {
                        for (int i = 0; i < TOTAL_CELL_VER; i++) {
                            changeScore(nIdincre(X, i));
                        }
                    }
                    lsX.clear();
                    if (!arrayScored_Gems.isEmpty()) {
                        
                        isScore = true;
                        zoomPaddingCell = ANLINES_PADDING_CELL;
                        zoomWidth = (int) width;
                        zoomHeight = (int) height;
                        updateZoom();
                        nOldId = -1;
                    }else{
                        isStop = false;
                        // Set before the probe so the popups its trial matches queue are not
                        // counted; the next ACTION_DOWN clears them and sets this back.
                        isValidMove = false;
                        int[] arrScore = checkValidMove();
                        // No working swap is left: isInit false makes the next onDraw deal a fresh
                        // random board.
                        if(arrScore[0] < 0 || arrScore[1]<0){
                            isInit = false;
                            invalidate();
                        }
                    }   
                }
            }
            // After the settle branch isStopMove is true, so this call posts nothing and the chain
            // stops.
            updateMovingScoreItem();
            invalidate();
        }

        public void sleep(long delayMillis) {
            sendMessageDelayed(obtainMessage(), delayMillis);
        }
    };

    /**
     * Ends the whole process with System.exit rather than finishing only the activity.
     */
    public void onBackPressed(){
         System.exit(0);
    }
}
