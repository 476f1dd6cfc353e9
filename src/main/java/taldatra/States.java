package taldatra;

/**
 * Estados de reproduccion de audio.
 */
enum States
{
    StateStopped,   //Completamente detenido
    StatePlaying,   //Reproduciendo
    StatePaused,    //En pausa
    /**
     * Transient: run() turns it into StatePlaying after resetting the position.
     */
    StateStartPlaying  //Reproducir desde el incio
    
}
