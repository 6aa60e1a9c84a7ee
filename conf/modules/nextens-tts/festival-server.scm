;; Settings for `festival --server` on a machine without sound: each utterance is written to a
;; wave file instead of being played.
(Parameter.set 'Audio_Method 'Audio_Command)
(Parameter.set 'Audio_Required_Format 'riff)
(Parameter.set 'Audio_Command "cp $FILE /tmp/nextens-tts-utterance.wav")
