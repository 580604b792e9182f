package baobab.trace;

import baobab.util.BitList;

import java.util.Vector;

public class TraceWidth {

    /**
     * Width is d plus the minimum-cost assignment over the
     * overlap matrix built from the trace's elements.
     */
public static int calculateWidth(Trace trace,int n,int d) {    
        // All elements of all sets are flattened into one list; list index = matrix row and
        // column.
        Vector<Vector<BitList>> v = trace.getSets(n, d);
        Vector<BitList> el = new Vector<BitList>();
        for(int i=0;i<v.size();i++){
            Vector<BitList> set = v.get(i);
            for(int j=0;j<set.size();j++){
                BitList element = set.get(j);
                el.add(element);
            }            
        }
        // el must be non-empty and hold at most d elements, since element indices address the d x
        // d matrix.
        int[][] matrixAdj = new int[d][d];
        int[] solution = new int[d];
        for (int i=0;i<d;i++){
            for(int j=0;j<d;j++)            
            matrixAdj[i][j] = 0;
            solution[i] = 0;
        }
        BitList element1 = el.get(0);
        BitList element2 = el.get(0);
        // An overlapping pair z < k costs -1. If an earlier w already has a nonzero entry to z, w
        // to k costs 100.
        for(int k = 1;k <el.size();k++){
                  element1 = el.get(k);
                 // z runs downward, and only zero entries are changed, so an entry raised to 100
                 // through a later z is not reset to -1 when z reaches w.
                 for(int z=k-1;z>=0;z--){                      
                      element2 = el.get(z);
                      if((matrixAdj[z][k] == 0)&&(TraceUtil.elementsOverlap(element1, element2))){
                       matrixAdj[z][k] = -1;
                       for(int w=0;w<z;w++){
                           if(matrixAdj[w][z] != 0)
                                matrixAdj[w][k] = 100;                           
                       }
                      } 
                 }
            }
 // For example, with d = 3, an assignment using one -1 and zeros elsewhere gives a width of 3 +
 // (-1) = 2.
 return d + linearAssignement(matrixAdj, solution, d);
    }

    /**
     * Solves the linear assignment problem on the d x d cost matrix,
     * filling solution with the column assigned to each row.
     *
     * @return the total cost of the assignment
     */
public static int linearAssignement(int[][] inst, int[] solution, int d) {
        // MAXINT acts as infinity, and 2*MAXINT = 300000 marks unset duals and distances, so costs
        // must stay far below it.
        final int MAXINT = 150000;
        int i,j,next=0,result=0,mincolumn=2*MAXINT,minj=0;
        // place[j] is the row matched to column j and solution[i] the column matched to row i,
        // with -1 meaning unmatched; every step keeps both in agreement.
        int []place=new int[d];
        int []prec=new int[d];
        // Row duals sit at 0..d-1 and column duals at d..2d-1.
        int []dual_solution=new int[2*d];
        int []dplus=new int[d];
        int []dminus=new int[d];
        int []label=new int[d];
        for(i=0;i<d;i++)       /* initialization */
        {
          place[i]=-1;
          prec[i]=-1;
          dual_solution[i]=-1;
          dual_solution[d+i]=-1;
          solution[i] = -1;
          dplus[i]=0;
          dminus[i]=0;
          label[i]=0;
        }
        for(i=0;i<d;i++)        /* initial assignment and row dual variables */
        {
          for(j=0;j<d;j++)
          {
            if(mincolumn>inst[i][j])
            {
              mincolumn=inst[i][j];
              minj=j;
            }
          }
          dual_solution[i]=mincolumn;
          // A column already taken keeps its first row, and the later row stays unassigned for the
          // following phases.
          if(place[minj]==-1)
          {
            place[minj]=i;
            solution[i]=minj;
          }
        }
        for(j=0;j<d;j++)            /* for unassigned columns, set the dual variable to the upper bound */
        {
          if(place[j]==-1)
          {
            dual_solution[d+j]=2*MAXINT;
          }
        }
        for(i=0;i<d;i++)            /* find Minimum column dual variable  and prec vertices*/
        {
          for(j=0;j<d;j++)
          {
             if(dual_solution[d+j]!=0)
             {
                 if((inst[i][j]-dual_solution[i]-dual_solution[d+j])<0)
                 {
                     dual_solution[d+j]=inst[i][j]-dual_solution[i];
                     prec[j]=i;
                 }
             }
          }
        }
        for(j = 0;j<d;j++)                          /* make some more vertices active in the solution */
        {
          if(prec[j]!=-1&&solution[prec[j]]==-1)
          {
            solution[prec[j]]=j;
            place[j]=prec[j];
          }
        }
        for(i=0;i<d;i++)                            /* to find full matching , by finding any unassigned vertices */
        {
          for(j=0;(j<d)&&(solution[i]==-1);j++)
          {
            if((place[j]==-1)&&((inst[i][j]-dual_solution[i]-dual_solution[d+j])<=0))
            {
              solution[i]=j;
              place[j]=i;
            }
          }
        }
        /* for each row still unassigned, grow an alternating tree and augment along it */
       for(int start = 0;start<d;start++)
       {
         if(solution[start]==-1)
         {
           for(i=0;i<d;i++)      /* initialize labels */
           {
             prec[i]=start;
             label[i]=0;
             dplus[i]=2*MAXINT;
             dminus[i]=inst[start][i]-dual_solution[start]-dual_solution[d+i];
           }
           dplus[start]=0;
           // dminus is the reduced-cost distance to each unlabelled column; dplus is the distance
           // at which each row entered the tree.
           while(true)
           {
             int delta=2*MAXINT;
             for(i=0;i<d;i++)       /* find min label */
             {
               if(label[i]==0&&dminus[i]<delta)
               {
                 delta=dminus[i];
                 next=i;
               }
             }
             if(place[next]!=-1)     /* if labelled agent has a partner then label it and its partner */
             {
               label[next]=1;
               dplus[place[next]]=delta;
               for(i=0;i<d;i++)
               {
                 if(label[i]==0)
                 {
                   if(dminus[i]>delta+inst[place[next]][i]-dual_solution[place[next]]-dual_solution[d+i])
                   {
                     dminus[i]=delta+inst[place[next]][i]-dual_solution[place[next]]-dual_solution[d+i];
                     prec[i]=place[next];
                   }
                 }
               }
             }
             if(place[next]==-1)    /* if labelled column has no partner, augment along the path back to start and update duals */
             {
               int oldnext;
               // Walks prec back to start, shifting each row on the path to the newly reached
               // column.
               do
               {
                 place[next]=prec[next];
                 oldnext=next;
                 int temp=solution[prec[next]];
                 solution[prec[next]]=next;
                 next=temp;
               }while(prec[oldnext]!=start);
               // Duals are shifted by delta so the next unassigned row searches from updated
               // potentials.
               for(i=0;i<d;i++)
               {
                 if(dplus[i]!=2*MAXINT)
                 {
                   dual_solution[i]=dual_solution[i]+delta-dplus[i];
                 }
                 
                 if(dminus[i]<delta)
                 {
                   dual_solution[d+i]=dual_solution[d+i]-delta+dminus[i];
                 }
                 
               }
               break;
             }
           }
         }
       }
        /* sum the costs of the assignment */
        for(i=0;i<d;i++)
        {
            // solution[i] must be a valid column here; each row's assigned cost is counted once.
            result+=inst[i][solution[i]];
        }
        return result;
    }
}
