/*
 * Builds a small RSA key triple from primes below 1000. A sieve fills a prime table, and two
 * distinct random primes give n and phi. A random e with gcd(e, phi) = 1 is then chosen through
 * exgcd, which also yields d. RsaNum packs (e, n) and (n, d) into longs.
 */
package com.welmenia.utility;

import java.security.SecureRandom;

public class CRsaUtil {
    
    //生成RSA密钥
    public RsaNum rsaInitialize() {
        // There are 168 primes below 1000, so most of the 5000 slots stay unused.
        int[] prime = new int[5000];
        int count_Prime = producePrimeNumber(prime);
        int ranNum=0;
        int ranNum2 = 0;
        while(true){
            // Retrying until the indices differ ensures p != q.
            ranNum = new SecureRandom().nextInt(Integer.MAX_VALUE)%count_Prime;
            ranNum2 = new SecureRandom().nextInt(Integer.MAX_VALUE)%count_Prime;
            if(ranNum!=ranNum2)
                break;
        }
        
        int p = prime[ranNum];
        int q = prime[ranNum2];
        
        // Both primes are at most 997, so n stays below 10^6 and fits an int.
        int n = p*q;
        int f_n = (p-1)*(q-1);
        int ucoprimeFN=0;
        // A pair is redrawn while phi <= 2; the pair 2 and 3 gives phi = 2 and is redrawn.
        while(true){
            ucoprimeFN = f_n;
            if(ucoprimeFN>2)
                break;
            else {
                while(true){
                    ranNum = new SecureRandom().nextInt(Integer.MAX_VALUE)%count_Prime;
                    ranNum2 = new SecureRandom().nextInt(Integer.MAX_VALUE)%count_Prime;
                    if(ranNum!=ranNum2)
                        break;
                }
                
                p = prime[ranNum];
                q = prime[ranNum2];
                n = p*q;
                f_n = (p-1)*(q-1);
            }
        }
        
        int e;
        int[] gcds;
        int  div = ucoprimeFN-2;
        while(true){
            // Taking the value modulo div and adding 2 aims e at 2..phi-1.
            e = (new SecureRandom().nextInt(Integer.MAX_VALUE)+90)%(div)+2;// from 2 to ucoprimeFN;//公钥为e和n 
            int[] xy_ds = exgcd(e,ucoprimeFN);
            gcds = xy_ds;
            // The result is kept only when gcd is 1 and the coefficient is positive, so d*e = 1
            // mod phi.
            if(gcds[0]==1 && gcds[1]>0)
                break;
        }
        
        int d = gcds[1];
        return new RsaNum(e,n,d);
    }
    
    private int producePrimeNumber(int[] prime){
        int c=0;
        int[] vis = new int[1001];
        for(int i=2;i<=1000;i++){
            if(vis[i]<=0){//如果i是素数  
                prime[c++] = i;
                // Marking can start at i*i because smaller multiples were already marked by
                // smaller primes; once i > 31 this loop is skipped.
                for(int j=i*i;j<=1000;j+=i){
                    vis[j] = 1;  
                }  
            }  
        }
        return c;
    }
    
    /**
     * Extended Euclid returning {gcd, coefficient of m}; for example exgcd(7, 10) traces to {1,
     * 3}, since 7*3 = 21 = 1 mod 10.
     */
    private int[] exgcd(int m,int ft){
        int a=1,b=0,a1=0,b1=1;
        int tmp = 0;
        int fn = ft;
        int r = m%fn;
        int q = (m-r)/fn;
        while(r>0){
            tmp = a-q*a1;
            int tmpb = b-q*b1;
            a = a1;
            b = b1;
            a1 = tmp;
            b1 = tmpb;
            m = fn;
            fn = r;
            r = m%fn;
            q = (m-r)/fn;
        }
        int[] xy_ds = new int[]{fn,tmp};
        return xy_ds;
    }
    
    public static class RsaNum{
        private int e;
        private int n;
        private int d;
        
        public RsaNum(int e,int n,int d)
        {
            this.e = e;
            this.n = n;
            this.d = d;
        }
        
        /**
         * e goes in the upper 32 bits and n in the lower; n is positive and below 2^31, so adding
         * it never carries. For p=11, q=2, e=7 this gives (7<<32)+22.
         */
        public long getPublic(){
            long key = (long)e<<32;
            key=key+n;
            return key;
        }
        
        /**
         * Same layout with n high and d low; for the example above this gives (22<<32)+3.
         */
        public long getPrivate(){
            long key = (long)n<<32;
            key=key+d;
            return key;
        }
    }
}
