/* Stand-in for the game engine's native plug-in libDistributePlugin.so: DistributePlugin loads
   it at class initialisation; the Java side needs nothing from it. */
